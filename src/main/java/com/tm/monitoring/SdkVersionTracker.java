package com.tm.monitoring;

import com.tm.prefs.local.AppPrefs;

/**
 * Detects install state and tracks SDK version changes.
 *
 * Handles version comparison, downgrade detection, new install detection,
 * and persistent version code tracking.
 */
public class SdkVersionTracker
{
	/**
	 * Checks if the SDK was downgraded compared to last stored version.
	 */
	static boolean isDowngraded()
	{
		final int lastVc = AppPrefs.getLastCorelibVersionCode();
		final int nowVc = MonitorManager.getConfig().getVersionCode();

		// only check if both version codes are within the valid range
		if ((lastVc >= 100) && (nowVc >= 100) && (lastVc <= 100000) && (nowVc <= 100000))
		{
			if (nowVc < lastVc)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if this is a fresh install with no stored version.
	 */
	private static boolean isNewInstall()
	{
		final int storedVersion = MonitorManager.getStoredVersion();
		return storedVersion == 0;
	}

	/**
	 * Checks if SDK was updated compared to last stored version.
	 */
	private static boolean isUpdated()
	{
		final int storedVersion = MonitorManager.getStoredVersion();
		final int currentVersion = MonitorManager.getConfig().getVersionCode();

		// only consider it an update if we had a valid stored version
		return (storedVersion != 0) && (storedVersion != currentVersion) && (currentVersion > 0);
	}

	/**
	 * Returns a description of what version change occurred.
	 */
	static String describeVersionChange()
	{
		final int lastVc = AppPrefs.getLastCorelibVersionCode();
		final String lastVn = AppPrefs.getLastCorelibVersion();

		final int nowVc = MonitorManager.getConfig().getVersionCode();
		final String nowVn = MonitorManager.getConfig().getVersionName();

		return "previous SDK: v" + lastVn + " (vc=" + lastVc + "), new SDK: v" + nowVn + " (vc=" + nowVc + ")";
	}

	/**
	 * Detects install state and takes appropriate action:
	 * - New install: stores initial version
	 * - Update: passes the stored and current version to the event store
	 */
	public static void checkVersionChange()
	{
		final int storedVersion = MonitorManager.getStoredVersion();
		final int currentVersion = MonitorManager.getConfig().getVersionCode();

		final InstallState state = detectInstallState();

		// handle new install - just store the version
		if (state == InstallState.NEW_INSTALLED)
		{
			AppPrefs.setLastVersionCode(currentVersion);
		}

		// handle upgrade
		if (state == InstallState.UPDATED)
		{
			// The handler gets the stored code first and the current code second.
			MonitorManager.getEventStore().notifySample(storedVersion, currentVersion);
		}
	}

	/**
	 * Determines what kind of install state we're in.
	 */
	public static InstallState detectInstallState()
	{
		// The checks run in this order, so a zero stored version is always reported as a new
		// install, and a detected downgrade is never reported as an update.
		if (isNewInstall())
		{
			return InstallState.NEW_INSTALLED;
		}

		if (isDowngraded())
		{
			return InstallState.DOWNGRADED;
		}

		if (isUpdated())
		{
			return InstallState.UPDATED;
		}

		return InstallState.NO_CHANGE;
	}

	/**
	 * Ensures stored version code matches current SDK version.
	 */
	static void syncVersionCode()
	{
		final int lastVc = AppPrefs.getLastCorelibVersionCode();
		final int nowVc = MonitorManager.getConfig().getVersionCode();

		// The version is written only when the codes differ, so an unchanged version causes no
		// write.
		if (lastVc != nowVc)
		{
			AppPrefs.setLastCorelibVersion(nowVc, MonitorManager.getConfig().getVersionName());
		}
	}

	/**
	 * Represents different states of SDK version changes
	 */
	public enum InstallState
	{
		NEW_INSTALLED, UPDATED, DOWNGRADED, NO_CHANGE
	}
}
