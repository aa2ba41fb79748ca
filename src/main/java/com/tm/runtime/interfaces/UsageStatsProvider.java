/*
 * Declares usage statistics queries and app usage events over a time window in milliseconds.
 */
package com.tm.runtime.interfaces;

import android.app.usage.UsageStats;

import com.tm.tracing.facetime.AppUsageEvent;

import java.util.List;

public interface UsageStatsProvider {
    /**
     * The interval type chooses how the stats are grouped over the window.
     */
    List<UsageStats> queryUsageStats(final int intervalType, final long startTimeMs, final long endTimeMs);

    List<AppUsageEvent> queryFaceTime(final long startTimeMs, final long endTimeMs);
}
