package com.tm.tracing.apps;

import android.app.usage.NetworkStats;

import androidx.annotation.NonNull;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.time.TimeSpan;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Query layer over the traffic that the system records (NetworkStatsManager): per-app totals
 * and daily foreground traffic, mobile for a given subscription and Wi-Fi.
 */
public final class AppTraceManager {

    private static AppTraceManager instance;

    private final NetworkDataUsage store = new NetworkDataUsage();

    private AppTraceManager() {
    }

    @NonNull
    public static synchronized AppTraceManager getInstance() {
        if (instance == null) {
            instance = new AppTraceManager();
        }
        return instance;
    }

    /**
     * One summary per uid with its mobile (data subscription) and Wi-Fi bytes between from and to.
     */
    @NonNull
    public List<TrafficSummary> getAppRequests(long from, long to) {
        return DefaultTrafficRecorder.mergeTraffic(
                store.queryMobileBuckets(from, to, subscriberId(-1)), store.queryWifiBuckets(from, to));
    }

    /**
     * Daily buckets over the range, mobile traffic of the data subscription.
     */
    @NonNull
    public List<AppUsageBucket> getAppTraces(@NonNull TimeSpan range) {
        return fetchAppTraces(range.getStart(), range.getEnd(), -1);
    }

    /**
     * One bucket per day from the day of start to the day of end; mobile traffic is that of the
     * subscription id (the data subscription when it is negative).
     */
    @NonNull
    public List<AppUsageBucket> fetchAppTraces(long start, long end, int subscriptionId) {
        final String subscriberId = subscriberId(subscriptionId);
        final List<AppUsageBucket> result = new ArrayList<>();
        for (long day = TimeUtils.startOfDay(start); day <= end; day = TimeUtils.endOfDay(day) + 1) {
            final long dayEnd = Math.min(TimeUtils.endOfDay(day), end);
            final AppUsageBucket bucket = new AppUsageBucket(day);
            for (NetworkDataUsage.UsageBucket2 b : store.getMobileBuckets(day, dayEnd, subscriberId)) {
                if (b.getState() != NetworkStats.Bucket.STATE_DEFAULT) {
                    bucket.getForeground().rxMobile += b.getRxBytes();
                    bucket.getForeground().txMobile += b.getTxBytes();
                }
            }
            for (NetworkDataUsage.UsageBucket2 b : store.getWifiBuckets(day, dayEnd)) {
                if (b.getState() != NetworkStats.Bucket.STATE_DEFAULT) {
                    bucket.getForeground().rxWifi += b.getRxBytes();
                    bucket.getForeground().txWifi += b.getTxBytes();
                }
            }
            result.add(bucket);
        }
        return result;
    }

    /**
     * Sums the buckets that start within [start, end].
     */
    @NonNull
    public static AppUsageBucket filterByRange(@NonNull List<AppUsageBucket> buckets, long start, long end) {
        final AppUsageBucket sum = new AppUsageBucket(start);
        for (AppUsageBucket b : buckets) {
            if (b.getStartTime() >= start && b.getStartTime() <= end) {
                sum.getForeground().add(b.getForeground());
            }
        }
        return sum;
    }

    private static String subscriberId(int subscriptionId) {
        final String id = subscriptionId < 0
                ? DeviceRuntime.getSignalProviderForData().getSubscriberId()
                : DeviceRuntime.getSignalProvider().forSubscription(subscriptionId).getSubscriberId();
        return id != null ? id : "";
    }
}
