package com.ixvoza.mvax;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import app.datausage.time.TimeUtils;

import com.ixvoza.mvax.data.TopApp;
import com.ixvoza.mvax.data.UsageBucket;
import com.ixvoza.mvax.time.TimeSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Data usage from NetworkStatsManager: buckets merged per day of the week and per app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {NetPerformDataXTest.StatsManagerShadow.class, NetPerformDataXTest.StatsShadow.class})
public class NetPerformDataXTest {

    static final Map<Integer, List<NetworkStats.Bucket>> STATS = new HashMap<>();
    static final long DAY = 86_400_000L;

    @Implements(NetworkStatsManager.class)
    public static class StatsManagerShadow {
        @Implementation
        protected NetworkStats queryDetails(int type, String subscriberId, long start, long end) {
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            List<NetworkStats.Bucket> inRange = new ArrayList<>();
            for (NetworkStats.Bucket b : STATS.getOrDefault(type, new ArrayList<>())) {
                if (b.getStartTimeStamp() >= start && b.getEndTimeStamp() <= end) inRange.add(b);
            }
            ((StatsShadow) Shadow.extract(stats)).buckets = inRange.iterator();
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class StatsShadow {
        Iterator<NetworkStats.Bucket> buckets;

        @Implementation
        protected boolean hasNextBucket() {
            return buckets.hasNext();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket out) {
            NetworkStats.Bucket b = buckets.next();
            for (String f : new String[] {"mUid", "mBeginTimeStamp", "mEndTimeStamp", "mRxBytes", "mTxBytes"}) {
                ReflectionHelpers.setField(out, f, (Object) ReflectionHelpers.getField(b, f));
            }
            return true;
        }
    }

    public static void add(int type, int uid, long start, long rx, long tx) {
        NetworkStats.Bucket b = new NetworkStats.Bucket();
        ReflectionHelpers.setField(b, "mUid", uid);
        ReflectionHelpers.setField(b, "mBeginTimeStamp", start);
        ReflectionHelpers.setField(b, "mEndTimeStamp", start + 7_200_000L);
        ReflectionHelpers.setField(b, "mRxBytes", rx);
        ReflectionHelpers.setField(b, "mTxBytes", tx);
        STATS.computeIfAbsent(type, k -> new ArrayList<>()).add(b);
    }

    private NetPerformDataX data;
    private TimeSpan week;

    @Before
    public void setUp() {
        STATS.clear();
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context).setSystemService(Context.NETWORK_STATS_SERVICE,
                Shadow.newInstanceOf(NetworkStatsManager.class));
        data = new NetPerformDataX(context);
        long now = System.currentTimeMillis();
        week = new TimeSpan(TimeUtils.startOfWeek(now), TimeUtils.endOfWeek(now));
        long day1 = week.getStartTs() + DAY + 3_600_000L;
        add(ConnectivityManager.TYPE_MOBILE, 10001, day1, 100, 0);
        add(ConnectivityManager.TYPE_MOBILE, 10001, day1 + 7_200_000L, 0, 50);
        add(ConnectivityManager.TYPE_MOBILE, 10002, day1 + 2 * DAY, 30, 20);
        add(ConnectivityManager.TYPE_WIFI, 10001, day1, 150, 50);
    }

    @Test
    public void weekUsageIsMergedPerDayAndPadded() throws Exception {
        AtomicReference<Map<Long, UsageBucket>> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        data.requestDataUsageOverTime(NetPerformDataX.TimeFrame.WEEK, week, new NetPerformDataX.DataRequestCallback() {
            @Override public void onComplete(Map<Long, UsageBucket> series) { result.set(series); done.countDown(); }
            @Override public void onError(String msg) { done.countDown(); }
        });
        done.await(10, TimeUnit.SECONDS);

        Map<Long, UsageBucket> series = result.get();
        assertEquals(7, series.size());
        UsageBucket first = series.get(week.getStartTs() + DAY);
        assertEquals(150, first.getMobileUsage().getTotalBytes());
        assertEquals(200, first.getWifiUsage().getTotalBytes());
        assertEquals(50, series.get(week.getStartTs() + 3 * DAY).getMobileUsage().getTotalBytes());
        assertEquals(0, series.get(week.getStartTs()).getMobileUsage().getTotalBytes());
    }

    @Test
    public void dayUsageIsSeriesOfTwoHourSlots() throws Exception {
        long day = TimeUtils.startOfDay(System.currentTimeMillis() - 30 * DAY);
        TimeSpan span = new TimeSpan(day, day + DAY - 1);
        add(ConnectivityManager.TYPE_MOBILE, 10001, day + 10 * 3_600_000L, 100, 0);
        add(ConnectivityManager.TYPE_MOBILE, 10002, day + 10 * 3_600_000L, 0, 50);
        add(ConnectivityManager.TYPE_WIFI, 10001, day + 12 * 3_600_000L, 70, 0);
        AtomicReference<Map<Long, UsageBucket>> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        data.requestDataUsageOverTime(NetPerformDataX.TimeFrame.DAY, span, new NetPerformDataX.DataRequestCallback() {
            @Override public void onComplete(Map<Long, UsageBucket> series) { result.set(series); done.countDown(); }
            @Override public void onError(String msg) { done.countDown(); }
        });
        done.await(10, TimeUnit.SECONDS);

        Map<Long, UsageBucket> series = result.get();
        assertEquals(12, series.size());
        assertEquals(150, series.get(day + 10 * 3_600_000L).getMobileUsage().getTotalBytes());
        assertEquals(70, series.get(day + 12 * 3_600_000L).getWifiUsage().getTotalBytes());
    }

    @Test
    public void topAppsAreRankedByShareOfAllTraffic() throws Exception {
        AtomicReference<List<TopApp>> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        data.requestTopApps(week, new NetPerformDataX.AppRequestCallback() {
            @Override public void onComplete(List<TopApp> apps) { result.set(apps); done.countDown(); }
            @Override public void onError(String msg) { done.countDown(); }
        });
        done.await(10, TimeUnit.SECONDS);

        List<TopApp> apps = result.get();
        assertEquals(2, apps.size());
        assertEquals(10001, apps.get(0).getAppDetails().getUid());
        assertEquals(87, apps.get(0).getPercentage());
        assertEquals(200, apps.get(0).getWifiUsage().getTotalBytes());
        assertEquals(0, apps.get(1).getWifiUsage().getTotalBytes());
    }
}
