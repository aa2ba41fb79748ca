/*
 * Adds up seconds per signal level for one day and can rate how concentrated that time is or write
 * it out as text. The day is fixed when the histogram is made: addElement ignores elements ending
 * on another day, while addSample takes any key and time.
 */
package com.tm.signal;

import com.network.apis.SystemInfo;
import com.tm.util.time.TimeUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignalHistogram {

	/**
	 * Maps a signal level, or -1 for an unavailable signal, to its total seconds;
	 * SignalStrengthTrace reads it directly.
	 */
	HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>(32);
	private long lastTimestamp;
	private int dayKey;

	public SignalHistogram() {
		dayKey = TimeUtils.getDayOfYear(SystemInfo.getNowMillis());
	}

	boolean isDifferentDay(long now) {
		int nowKey = TimeUtils.getDayOfYear(now);
		return dayKey != nowKey;
	}

	public void addSample(int diff, int count, long now) {
		Integer h = counts.get(diff);

		lastTimestamp = now;

		if (h != null) {
			h += count;
			counts.put(diff, h);
		} else {
			h = count;
			counts.put(diff, h);
		}

	}

	public void addElement(SignalStrengthElement element) {

		if (element == null || element.getRoSignal() == null)
			return;

		if (isDifferentDay(element.getEndTime())) {
			return;
		}

		int roSignalLevel = element.getRoSignal().getLevel();
		if (element.getRoSignal().isUnavailable()) {
			roSignalLevel = -1;
		}

		Integer h = counts.get(roSignalLevel);

		lastTimestamp = element.getEndTime();

		int diff = element.getDurationSeconds();

		if (h != null) {
			h += diff;
			counts.put(roSignalLevel, h);
		} else {
			h = diff;
			counts.put(roSignalLevel, h);
		}

	}

	/**
	 * Returns 3 under 300 counted seconds; otherwise, if one level holds over 95% of the time, 5
	 * when the total is above 1800 seconds and 0 when not; else 1. Example: {-90: 1000, -80: 20}
	 * sums to 1020, and -90 holds 98%, so 0.
	 */
	int classify() {
		if (counts == null)
			return 2; //unknown

		Collection<Integer> count = counts.values();
		Iterator<Integer> countIt = count.iterator();
		double sum = 0;
		while (countIt.hasNext()) {
			sum += countIt.next().intValue();
		}

		if (sum < 300) {
			return 3; //insufficient data
		}

		countIt = count.iterator();

		// one level covers more than 95% of the time
		while (countIt.hasNext()) {
			int c = countIt.next().intValue();
			if (sum > 0)
				if ((((double) c * 100) / sum) > 95) {
					if (sum > 1800)
						return 5;
					return 0;
				}
		}

		return 1;
	}


	/**
	 * Writes dt{time of the last sample}, then e{level|seconds} for each entry in HashMap order.
	 */
	void appendTo(StringBuilder strBuilder) {
		strBuilder.append("dt{");
		strBuilder.append(TimeUtils.formatTimeWithOffset(lastTimestamp));
		strBuilder.append("}");

		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			strBuilder.append("e{");
			strBuilder.append(e.getKey());
			strBuilder.append("|");
			strBuilder.append(e.getValue());
			strBuilder.append("}");
		}
	}

}
