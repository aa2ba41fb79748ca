package com.tm.speedtest.utils;

import androidx.annotation.NonNull;

/**
 * The Class StValueContainer.
 * 
 */
public class StValueContainer {

	/**
	 * The instant val.
	 */
	public long instantVal = 0;

	/**
	 * The avg val.
	 */
	public long avgVal = 0;

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@NonNull
	@Override
	public String toString() {
		// Output example: "STValueContainer{instantVal=5, avgVal=3}".
		return "STValueContainer{" + "instantVal=" + instantVal + ", avgVal="
				+ avgVal + '}';
	}
}
