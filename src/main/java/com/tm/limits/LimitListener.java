package com.tm.limits;

/**
 * The limit listener can be configured to receive limit related callbacks.
 */
public interface LimitListener
{
	/**
	 * Callback if warning limit for a given Limit was reached
	 *
	 * @param limit
	 *            reference to limit which reached warn limit (could be either VoiceLimit or DataLimit)
	 */
	void onLimitWarning(Limit limit);

	/**
	 * Callback if limit for a given Limit was reached
	 *
	 * @param limit
	 *            reference to limit which reached limit (could be either VoiceLimit or DataLimit)
	 */
	void onLimitReached(Limit limit);
}
