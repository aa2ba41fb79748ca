package com.tm.tracing.apps;

import com.tm.tracing.DailyTraffic;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;

import java.util.Calendar;
import java.util.List;

/**
 * Job that records per-app traffic, writes it into reports and answers daily totals for a given
 * date.
 */
public interface TrafficRecorder extends Job {
	void appendReport(StringBuilder report);

	void setActive(boolean active);

	void reset();

	DailyTraffic getDailyTraffic(Calendar calendar);

	void loadState(StatsDatabase collector);

	void start();

	void updateDays(List<Integer> daysToUpdate, long lastValidNetworkType, boolean updateAppUsage);
}
