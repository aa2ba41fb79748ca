package com.tm.monitoring;

import android.os.SystemClock;

import com.tm.prefs.local.TrafficPrefs;

/**
 * The SDK's activity counters kept in the local prefs (TrafficPrefs): run start, run time in
 * seconds, restarts of the SDK and of the device, and the last data counter seen.
 */
public class ActivityCounters {

    private long pttStart;
    private int autoTime;
    private int sampleCount;
    private int drsCount;
    private int pmpCount;
    private long lastTime;
    private long plmValue;

    public long getPttStart() {
        return pttStart;
    }

    public void setPttStart(long pttStart) {
        this.pttStart = pttStart;
    }

    public int getAutoTime() {
        return autoTime;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public int getDrsCount() {
        return drsCount;
    }

    public void setDrsCount(int drsCount) {
        this.drsCount = drsCount;
    }

    public int getPmpCount() {
        return pmpCount;
    }

    public void setPmpCount(int pmpCount) {
        this.pmpCount = pmpCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getPlmValue() {
        return plmValue;
    }

    public void setPlmValue(long plmValue) {
        this.plmValue = plmValue;
    }

    public void incrementSampleCount() {
        sampleCount++;
    }

    public void incrementDrsCount() {
        drsCount++;
    }

    /** Adds the seconds run since the last update to the run time. */
    public void updateAutoTime() {
        long now = SystemClock.elapsedRealtime();
        if (pttStart > 0 && now > pttStart) {
            autoTime += (int) ((now - pttStart) / 1000);
        }
        pttStart = now;
    }

    /** Writes the counters back to the local prefs when the system asks to free memory. */
    public void trimMemory() {
        TrafficPrefs.saveStats(null, this);
    }
}
