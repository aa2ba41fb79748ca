package com.tm.speedtest.utils;

/**
 * The Class SpeedTestException.
 * 
 */
public final class SpeedTestException extends Exception {

	/**
	 * Instantiates a new speed test exception.
	 *
	 * @param msg the msg
	 */
	public SpeedTestException(final String msg) {
		// Carries only a message; no cause is attached.
		super(msg);
	}
}
