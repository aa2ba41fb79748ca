/*
 * Implements TimeProvider by passing each clock through to System or SystemClock, and builds
 * getDate from getEpochMillis.
 */
package com.lanberio.runtime;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.tm.runtime.interfaces.TimeProvider;

import java.util.Date;

/**
 * Default implementation of {@link TimeProvider} backed by the platform clocks.
 */
public final class SystemTimeProvider implements TimeProvider {

    @Override
    @SuppressLint("SystemTimeDetected")
    public long getEpochMillis() {
        // Wall clock time, which can jump when the device time is changed, so durations belong on
        // the monotonic clocks below.
        return System.currentTimeMillis();
    }

    @Override
    @SuppressLint("SystemTimeDetected")
    public long getUptimeMillis() {
        // Stops counting during deep sleep, unlike getElapsedRealtime.
        return SystemClock.uptimeMillis();
    }

    @Override
    @SuppressLint("SystemTimeDetected")
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    @SuppressLint("SystemTimeDetected")
    public long getNanoTime() {
        // Its origin is arbitrary, so only the difference between two readings has meaning.
        return System.nanoTime();
    }

    @Override
    public Date getDate() {
        return new Date(getEpochMillis());
    }
}
