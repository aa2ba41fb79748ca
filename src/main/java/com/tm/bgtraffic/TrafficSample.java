package com.tm.bgtraffic;

/**
 * Container class for the network traffic in the connected network of an UID.
 */
class TrafficSample {
	/**
	 * The process importance.
	 */
	int importance;
	/**
	 * The UID.
	 */
	int uid;

	/**
	 * The downloaded bytes.
	 */
	long rxBytes;

	/**
	 * The uploaded bytes.
	 */
	long txBytes;

	/**
	 * Constructor for {@link TrafficSample}.
	 *
	 * @param ts            Timestamp
	 * @param uid           UID
	 * @param importance    importance of the UID
	 * @param rxBytesSystem the downloaded bytes
	 * @param txBytesSystem the uploaded bytes
	 */
	TrafficSample(long ts, int uid, int importance, long rxBytesSystem, long txBytesSystem) {
		// Watched system UIDs are created with importance -1.
		this.uid = uid;
		this.importance = importance;
		this.rxBytes = rxBytesSystem;
		this.txBytes = txBytesSystem;
	}
}
