package com.tm.signal;

import com.tm.util.time.TimeUtils;

/**
 * Time spent at one signal strength on one network id. The count holds the seconds or number of
 * samples at that strength.
 */
public class SignalSample {
	private long timestamp;
	private int id;
	private int count;
	private int strength;

	/**
	 * constructor
	 *
	 * @param timestamp timestamp
	 * @param id        network type id
	 * @param strength	signal strength
	 * @param count     number of samples/time of strength
	 */
	public SignalSample(long timestamp, int id, int strength, int count) {
		// The constructor takes strength before count, which is not the order of the fields.
		this.timestamp = timestamp;
		this.id = id;
		this.count = count;
		this.strength = strength;
	}

	public int getCount() {
		return count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getId() {
		return id;
	}

	public int getStrength() {
		return strength;
	}

	@Override
	public String toString() {
		return "Date: " + TimeUtils.formatTimestamp(timestamp) + " id: " + id + " strength: " + strength + " count: " + count;
	}
}
