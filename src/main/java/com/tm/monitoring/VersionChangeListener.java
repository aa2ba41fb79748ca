package com.tm.monitoring;

/**
 * Interface for listening to SDK version changes.
 */
public interface VersionChangeListener
{
	/**
	 * Called when SDK version changes to a new value.
	 *
	 * @param oldVersion Previous SDK version code
	 * @param newVersion New SDK version code
	 */
	void onVersionChanged(int oldVersion, int newVersion);
}
