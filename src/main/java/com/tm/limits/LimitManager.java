/*
 * Keeps the loaded data and voice limits and checks usage against them on the computation
 * scheduler. The checkIfDue methods throttle runs to one per 30 seconds. Each check rolls expired
 * periods forward, sums usage within the current period, and updates the warning and reached
 * flags, recording an event on each new crossing. It saves the list when anything changed. reload
 * must run first, since both lists start empty and scheduling skips empty lists.
 */
package com.tm.limits;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.calls.counter.CallCounterAggregator;
import com.tm.scheduling.Schedulers;
import com.tm.tracing.apps.AppTraceManager;
import com.tm.tracing.apps.AppUsageBucket;
import com.tm.util.time.TimeSpan;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LimitManager
{
	private List<DataLimit>	dataLimits					= new ArrayList<>();
	private List<VoiceLimit>	voiceLimits					= new ArrayList<>();
	/**
	 * Times of the last scheduled data and voice checks; starting at 0 makes the first call due.
	 */
	private long				dataLastCheck				= 0;
	private long				voiceLastCheck				= 0;

	private LimitStorage storage = new LimitStorage();

	/**
	 * MOBILE selects the mobile counters and any other connection the Wi-Fi counters; SUMOF adds
	 * both directions.
	 */
	private static long selectTraffic(final com.tm.tracing.TrafficCounters counters, final DataLimit.DataDirection direction, final DataLimit.Connection connection)
	{
		long traffic = 0;
		if (direction == DataLimit.DataDirection.RX)
		{
			if (connection == DataLimit.Connection.MOBILE)
			{
				traffic = counters.rxMobile;
			}
			else
			{
				traffic = counters.rxWifi;
			}
		}
		else if (direction == DataLimit.DataDirection.TX)
		{
			if (connection == DataLimit.Connection.MOBILE)
			{
				traffic = counters.txMobile;
			}
			else
			{
				traffic = counters.txWifi;
			}
		}
		else
		{
			if (connection == DataLimit.Connection.MOBILE)
			{
				traffic = counters.rxMobile + counters.txMobile;
			}
			else
			{
				traffic = counters.rxWifi + counters.txWifi;
			}
		}
		return traffic;
	}

	private void notifyLimitReached(final Limit limit)
	{
		MonitorManager.getEventStore().recordLimitReached(limit);
	}

	private void checkVoiceLimits(final CallCounterAggregator aggregator)
	{
		// One 40-day window of call buckets serves all voice limits, built with the first limit's
		// counter rounding; each limit then sums only its own period from it.
		final TimeSpan timeSpan = TimeSpan.ofLastDays(40);
		final List<CallCounterAggregator.CounterBucket> buckets = aggregator.collectBuckets(timeSpan,
				voiceLimits.get(0).getCounter());

		boolean eventCheck = false;
		for(final VoiceLimit limit : voiceLimits)
		{
			if (limit != null && limit.getPeriod() != Limit.Period.DISABLED)
			{
				eventCheck |= resetIfExpired(limit);
				final VoiceLimit.CallDirection direction = limit.getDirection();

				// counter entries are in seconds
				final long used = aggregator.selectTotals(aggregator.sumRange(buckets,
						limit.getStartTime(), limit.getEndTime()), direction).getTotal() / 60;

				// Dividing by 60 truncates, so 119 seconds count as 1; the result is compared
				// directly with getRemaining.
				eventCheck |= updateWarningReached(limit, used, limit.getRemaining());
				eventCheck |= updateLimitReached(limit, used, limit.getRemaining());
			}
		}

		if (eventCheck)
		{
			storage.saveVoiceLimits(voiceLimits);
		}
	}

	private void checkDataLimits(AppTraceManager appTraceManager, long start, long end)
	{
		final ListIterator<DataLimit> iter = dataLimits.listIterator();
		while (iter.hasNext())
		{
			final DataLimit limit = iter.next();
			// Traces are fetched per limit for its subscription over the whole window, then
			// narrowed to the limit's period and reduced to foreground counters.
			final List<AppUsageBucket> traceLines = appTraceManager.fetchAppTraces(start, end,
					limit.getSubscriptionId());

			boolean eventCheck = false;
			// disabled limits do not require tracking
			if (limit.getPeriod() != Limit.Period.DISABLED)
			{
				eventCheck |= resetIfExpired(limit);
				final DataLimit.DataDirection direction = limit.getDirection();
				final DataLimit.Connection connection = limit.getConnection();
				final com.tm.tracing.TrafficCounters counters = AppTraceManager
						.filterByRange(traceLines, limit.getStartTime(), limit.getEndTime()).getForeground();
				long used = selectTraffic(counters, direction, connection);
				eventCheck |= updateWarningReached(limit, used, limit.getRemaining());
				eventCheck |= updateLimitReached(limit, used, limit.getRemaining());
			}
			// A change to one limit saves the whole list, once for each changed limit.
			if (eventCheck)
			{
				storage.saveDataLimits(dataLimits);
			}
		}
	}

	private void notifyWarning(final Limit limit)
	{
		MonitorManager.getEventStore().recordLimitWarning(limit);
	}

	private boolean resetIfExpired(final Limit limit)
	{
		final long now = SystemInfo.getNowMillis();
		final long end = limit.getEndTime();
		if (now >= end)
		{
			// end is 23:59:59.999 of the last day, so one day later floored by setStartTime is the
			// following day's start. Only one period is skipped per call, so a longer gap rolls
			// forward over later checks.
			final long nextDay = end + 1000 * 60 * 60 * 24;
			limit.setStartTime(nextDay);
			limit.setLimitReached(false);
			limit.setWarnReached(false);
			limit.reset();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void scheduleDataCheck()
	{
		if (!dataLimits.isEmpty())
		{
			final AppTraceManager appTraceManager = AppTraceManager.getInstance();
			final long now = TimeUtils.endOfDay(SystemInfo.getNowMillis());
			// The window covers 40 days ending at the end of today, computed on the calling thread
			// before the task runs.
			final long start = now - 1000L * 60 * 60 * 24 * 40;
			Schedulers.getComputationScheduler2().execute(() -> checkDataLimits(appTraceManager, start, now));
		}
	}

	/**
	 * Fires once per crossing, and an exhausted limit (exactly 0) never fires. The flag clears
	 * only when usage is positive and back below a positive remaining amount, so zero usage keeps
	 * it set.
	 */
	boolean updateLimitReached(final Limit limit, long traffic, long remaining)
	{
		// limit was not reached yet
		if (!limit.isLimitReached() && !limit.isExhausted() && traffic >= remaining)
		{
			notifyLimitReached(limit);
			limit.setLimitReached(true);
			return true;
		}
		// traffic limit was reached and traffic is below limits
		else if (limit.isLimitReached() && remaining > 0 && traffic > 0 && traffic < remaining)
		{
			limit.setLimitReached(false);
			return true;
		}
		return false;
	}

	public void checkDataIfDue()
	{
		final long now = SystemInfo.getNowMillis();
		// Math.abs also lets a clock set backwards trigger a check once the difference exceeds 30
		// seconds.
		if (Math.abs(now - dataLastCheck) > 30000L)
		{
			scheduleDataCheck();
			dataLastCheck = now;
		}
	}

	/**
	 * With remaining 1000 and warnPercent 80, the threshold is 1000 * 80 / 100 = 800, so usage of
	 * 800 records a warning; integer division rounds the threshold down.
	 */
	boolean updateWarningReached(final Limit limit, long traffic, long remaining)
	{
		// warning was not reached yet, limit is not exhausted, warning is enabled
		if (!limit.isWarnReached() && !limit.isExhausted() && limit.getWarnPercent() > 0 && traffic >= remaining * limit.getWarnPercent() / 100)
		{
			notifyWarning(limit);
			limit.setWarnReached(true);
			return true;
		}
		else if (limit.isWarnReached() && limit.getWarnPercent() > 0 && remaining > 0 && traffic > 0 && traffic < remaining * limit.getWarnPercent() / 100)
		{
			limit.setWarnReached(false);
			return true;
		}
		return false;
	}

	public void checkAll()
	{
		checkDataIfDue();
		checkVoiceIfDue();
	}

	public void scheduleVoiceCheck()
	{
		if (!voiceLimits.isEmpty())
		{
			final CallCounterAggregator aggregator = new CallCounterAggregator();
			Schedulers.getComputationScheduler2().execute(() -> checkVoiceLimits(aggregator));
		}
	}

	public void checkVoiceIfDue()
	{
		final long now = SystemInfo.getNowMillis();
		if (Math.abs(now - voiceLastCheck) > 30000L)
		{
			scheduleVoiceCheck();
			voiceLastCheck = now;
		}
	}


	public List<DataLimit> getDataLimits()
	{
		return dataLimits;
	}

	public List<VoiceLimit> getVoiceLimits()
	{
		return voiceLimits;
	}

	/**
	 * Replaces both lists with new objects from storage, so lists obtained earlier from
	 * getDataLimits or getVoiceLimits no longer track the manager.
	 */
	public void reload()
	{
		dataLimits = storage.loadDataLimits();
		voiceLimits = storage.loadVoiceLimits();
	}
}
