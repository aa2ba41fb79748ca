package com.tm.speedtest.utils;

/**
 * The Class SampleSeries.
 * 
 */
public final class SampleSeries {

	/**
	 * The timestamps.
	 */
	private long[] timestamps;

	/**
	 * The count.
	 */
	private int count;

	/**
	 * The values.
	 */
	private long[] values;

	/**
	 * Instantiates a new sample series.
	 *
	 * @param maxSamples the max samples
	 */
	public SampleSeries(final int maxSamples) {
		// Both arrays are fixed at maxSamples. The count is set separately by withCount and is not
		// checked against that length. The getters return these arrays directly, so writes by a
		// caller change the series.
		this.timestamps = new long[maxSamples];
		this.values = new long[maxSamples];
	}

	/**
	 * With count.
	 *
	 * @param count the count
	 * @return this sample series
	 */
	public SampleSeries withCount(final int count) {
		this.count = count;
		return this;
	}

	/**
	 * timestamps.
	 *
	 * @return the timestamps
	 */
	public long[] getTimestamps() {
		return timestamps;
	}

	/**
	 * Count.
	 *
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * values.
	 *
	 * @return the values
	 */
	public long[] getValues() {
		return values;
	}
}
