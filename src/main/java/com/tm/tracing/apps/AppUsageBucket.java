package com.tm.tracing.apps;

import com.tm.tracing.TrafficCounters;

/**
 * The traffic of one day, split into mobile and Wi-Fi. Traffic that NetworkStats marks as
 * background (STATE_DEFAULT) is left out of the foreground counters.
 */
public class AppUsageBucket {

    private final long startTime;
    private final TrafficCounters foreground = new TrafficCounters();

    public AppUsageBucket(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public TrafficCounters getForeground() {
        return foreground;
    }
}
