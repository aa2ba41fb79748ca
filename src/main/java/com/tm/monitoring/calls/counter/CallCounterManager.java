/*
 * recordCalls turns call traces into CdrData through CallBucketBuilder, saves any non-empty result
 * to StatsDatabase, calls pauseLimits on the core monitor if one exists, and returns the number of
 * special buckets. Each run's time is kept in lastRecordTime and in AppPrefs, so the next legacy
 * window starts where the last one ended. Old statistics are purged at construction and then at
 * most about once a day.
 */
package com.tm.monitoring.calls.counter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.network.apis.SystemInfo;
import com.tm.monitoring.CdrData;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.calls.CallTrace;
import com.tm.prefs.local.AppPrefs;
import com.tm.util.StatsDatabase;

public final class CallCounterManager {

    CallBucketBuilder builder;
    private long lastRecordTime = AppPrefs.getLastCallTs(SystemInfo.getNowMillis());
    @VisibleForTesting
    long lastResetTime = SystemInfo.getNowMillis();

    @NonNull
    private final StatsDatabase storage;

    private int countSpecialBuckets(CdrData[] bucketArray) {
        int countSpecial = 0;
        for(CdrData data:bucketArray) {
            if (data.type == 2) {
                countSpecial++;
            }
        }
        return countSpecial;
    }


    /**
     * Purges on the first run, or once more than 86400000 ms have passed since the last purge.
     */
    private void maybeResetDaily(boolean firstRun) {
        if(SystemInfo.getNowMillis() > (lastResetTime + 86400000L) || firstRun) {
            this.storage.deleteOldCdrStatistics(60);
            lastResetTime = SystemInfo.getNowMillis();
        }
    }

    private void flushCallStats() {
        TmMonitor core = MonitorManager.getCore();
        if (core != null) {
            core.pauseLimits();
        }
    }

    public CallCounterManager(@NonNull StatsDatabase storage) {
        this.storage = storage;
        this.builder = new CallBucketBuilder();
        maybeResetDaily(true);
    }

    public int recordCalls(CallTrace[] callArray) {
        // -1 is returned only when builder is null; otherwise the result is the number of type 2
        // buckets, which may be 0.
        int countSpecial = -1;
        if(this.builder != null) {
            long nowTime = SystemInfo.getNowMillis();
            CdrData[] nowCalls = this.builder.collectBuckets(callArray, this.lastRecordTime, nowTime);
            if(nowCalls.length > 0) {
                storage.saveCdrStatistics(nowCalls);
                flushCallStats();
            }
            countSpecial = countSpecialBuckets(nowCalls);

            // The record time advances even when no buckets were found.
            this.lastRecordTime = nowTime;
            AppPrefs.setLastCallTs(nowTime);
            maybeResetDaily(false);
        }
        return countSpecial;
    }

    @WorkerThread
    public CdrData[] getStoredBuckets() {
        return this.storage.readCdrStatistics();
    }
}
