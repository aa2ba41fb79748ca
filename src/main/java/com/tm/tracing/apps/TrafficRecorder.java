/*
 * Adds to Job the calls a traffic recorder needs: appending a report, getting daily counters for a
 * calendar day, loading state, activation, start, reset, and updating days for a list of uids.
 */
package com.tm.tracing.apps;

import com.tm.util.Job;
import com.tm.util.StatsDatabase;

import java.util.Calendar;
import java.util.List;

public interface TrafficRecorder extends Job {
	void appendReport(StringBuilder report);

	void setActive(boolean active);

	void reset();

	TrafficCounters getDailyTraffic(Calendar calendar);

	void loadState(StatsDatabase collector);

	void start();

	void updateDays(List<Integer> uids, long timestamp, boolean mobile);
}
