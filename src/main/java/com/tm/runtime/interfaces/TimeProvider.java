package com.tm.runtime.interfaces;

import java.util.Date;

/**
 * Defines a contract for obtaining the different clock sources used across the
 * runtime.
 */
public interface TimeProvider {
    /**
     * @return Current epoch time in milliseconds using the wall clock source.
     */
    long getEpochMillis();

    /**
     * @return Milliseconds elapsed since the device boot using a monotonic clock.
     */
    long getUptimeMillis();

    /**
     * @return Monotonic realtime since boot including deep sleep using the
     * {@link android.os.SystemClock#elapsedRealtime()} source.
     */
    long getElapsedRealtime();

    /**
     * @return Nanosecond precision monotonic time using the {@link System#nanoTime()} source.
     */
    long getNanoTime();

    /**
     * Convenience helper returning a {@link Date} built from the wall clock data.
     *
     * @return Date instance representing the current epoch time.
     */
    Date getDate();
}
