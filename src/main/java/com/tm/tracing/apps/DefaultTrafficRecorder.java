/*
 * Builds per-app traffic reports from the network usage store on Android N and later, and passes
 * every other Job and recorder call straight to an AppTrafficManager delegate. appendReport clamps
 * each saved start mark to at most a week back, collects mobile and Wi-Fi buckets, hands them to
 * AppUsageWriter, then stores the end time as a boundary. Each collect step reads detail buckets
 * from its mark, moves the mark to the latest bucket end, adds buckets saved in the StatsDatabase
 * plus a fresh summary from that mark, and saves that summary. The four enable flags are read
 * once, in the constructor. Hourly screen-on entries come from the delegate's own records.
 */
package com.tm.tracing.apps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.permission.PermissionFlags;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.StatsDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("UseSparseArrays")
@TargetApi(Build.VERSION_CODES.N)
public class DefaultTrafficRecorder implements TrafficRecorder {

    /**
     * Start times for the next mobile and Wi-Fi queries, loaded from AppPrefs when this object is
     * built; setting either one also writes it back to AppPrefs.
     */
    private final TrafficMarks marks = new TrafficMarks();
    private final NetworkDataUsage store = new NetworkDataUsage();
    private final StatsDatabase collector;

    /**
     * All four flags stay false when no permission provider is available, so no store queries and
     * no hourly entries happen.
     */
    private boolean mobileEnabled = false;
    private boolean wifiEnabled = false;
    private boolean mobileHourly = false;
    private boolean wifiHourly = false;

    private AppTrafficManager delegate;

    public DefaultTrafficRecorder(StatsDatabase collector) {
        this(new AppTrafficManager(), collector);
    }

    @VisibleForTesting
    DefaultTrafficRecorder(AppTrafficManager delegate, StatsDatabase collector) {
        // The settings must load before the delegate calls below, because the delegate's total
        // counting follows the two hourly flags. Its per-app mobile and Wi-Fi recording is
        // switched off and its listener is unregistered.
        this.delegate = delegate;
        this.collector = collector;
        loadSettings();
        delegate.setMobileEnabled(false);
        delegate.setWifiEnabled(false);
        delegate.setTotalMobileEnabled(mobileHourly);
        delegate.setTotalWifiEnabled(wifiHourly);
        delegate.unregisterListener();
    }

    @NonNull
    private List<NetworkDataUsage.UsageBucket2> collectMobileTraffic(long from, long to, String subscriberId) {
        List<NetworkDataUsage.UsageBucket2> buckets = new ArrayList<>();
        if (mobileEnabled) {
            buckets = store.getMobileBuckets(from, to, subscriberId);
            // With no buckets the mark falls back to from, so the summary below starts at the old
            // query start.
            long latest = findLatestTime(buckets, from);
            marks.setMobile(latest);
            // Saved buckets are read before this run's summary is saved at the end of the block.
            buckets.addAll(collector.readAppDataBuckets(StatsDatabase.ConnectivityType.MOBILE));
            List<NetworkDataUsage.UsageBucket2> summary = store.getMobileSummary(latest, to,
                    subscriberId);
            buckets.addAll(summary);
            collector.saveAppDataBuckets(summary, StatsDatabase.ConnectivityType.MOBILE);
        }
        if (mobileHourly) {
            // State 0 picks records flagged mobile.
            addHourlyEntries(from, to, 0, buckets);
        }
        return buckets;
    }

    /**
     * Returns the largest bucket end time, or fallback when the list is empty or no end is above
     * -1. For example, ends 100, 250 and 180 give 250.
     */
    static long findLatestTime(List<NetworkDataUsage.UsageBucket2> buckets, long fallback) {
        long latest = -1L;
        for (NetworkDataUsage.UsageBucket2 b : buckets) {
            if (b.getEndTime() > latest) {
                latest = b.getEndTime();
            }
        }
        return latest != -1L ? latest : fallback;
    }

    @NonNull
    private List<NetworkDataUsage.UsageBucket2> collectWifiTraffic(long from, long to) {
        List<NetworkDataUsage.UsageBucket2> buckets = new ArrayList<>();
        if (wifiEnabled) {
            buckets = store.getWifiBuckets(from, to);
            long latest = findLatestTime(buckets, from);
            marks.setWifi(latest);

            buckets.addAll(collector.readAppDataBuckets(StatsDatabase.ConnectivityType.WIFI));
            List<NetworkDataUsage.UsageBucket2> summary = store.getWifiSummary(latest, to);
            buckets.addAll(summary);
            collector.saveAppDataBuckets(summary, StatsDatabase.ConnectivityType.WIFI);
        }
        if (wifiHourly) {
            // State 1 picks records not flagged mobile.
            addHourlyEntries(from, to, 1, buckets);
        }
        return buckets;
    }

    @NonNull
    static List<TrafficSummary> mergeTraffic(@NonNull List<NetworkDataUsage.UsageBucket2> mobile,
                                                     @NonNull List<NetworkDataUsage.UsageBucket2> wifi) {
        // Keyed by uid, so buckets from both lists for one app add into one summary. For example,
        // mobile uid 10 with rx 5 and tx 2, plus Wi-Fi uid 10 with rx 7, give one summary with
        // mobile 5/2 and Wi-Fi 7/0. Result order follows the HashMap.
        HashMap<Integer, TrafficSummary> map = new HashMap<>();
        for (NetworkDataUsage.UsageBucket2 bucket : mobile) {
            TrafficSummary summary = getOrCreate(map, bucket);
            summary.addMobileRx(bucket.getRxBytes());
            summary.addMobileTx(bucket.getTxBytes());
            map.put(summary.getId(), summary);
        }
        for (NetworkDataUsage.UsageBucket2 bucket : wifi) {
            TrafficSummary summary = getOrCreate(map, bucket);
            summary.addWifiRx(bucket.getRxBytes());
            summary.addWifiTx(bucket.getTxBytes());
        }
        return new ArrayList<>(map.values());
    }

    @NonNull
    private static TrafficSummary getOrCreate(HashMap<Integer, TrafficSummary> map,
                                              NetworkDataUsage.UsageBucket2 b) {
        // A new summary is put in the map here, with the system flag false.
        TrafficSummary summary = map.get(b.getUid());
        if (summary == null) {
            summary = new TrafficSummary(
                    b.getUid(), false, false);
            map.put(summary.getId(), summary);
        }
        return summary;
    }

    /**
     * The record must start inside [start, end], with both ends inclusive, and have the screen on.
     * State 0 takes mobile records and state 1 takes the others.
     */
    private boolean matchesHour(TrafficRecord r, int state, long start, long end) {
        return r.startTime >= start && r.startTime <= end &&
                r.isScreenOn() &&
                (state == 0 && r.mobile || state == 1 && !r.mobile);
    }

    /**
     * Only minutes, seconds and milliseconds are cleared; the hour and date stay.
     */
    private static void truncateToHour(Calendar calendar) {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @VisibleForTesting
    static long clampStartToWeek(long start, long now, TrafficMarks marks, TrafficMarks.TrafficType type) {
        // 604800000 ms is seven days. With now = 10,000,000,000 and start = 0, the result is
        // 9,395,200,000. A start later than now, as after a clock change, is replaced by now, and
        // that now is saved as the mark.
        long weekAgo = now - 604800000L;
        long result = Math.max(start, weekAgo);
        if (result > now) {
            marks.updateFor(now, type);
            result = now;
        }
        return result;
    }

    @VisibleForTesting
    void addHourlyEntries(long from, long to, int state, List<NetworkDataUsage.UsageBucket2> buckets) {
        // The records are normalized first and then copied, so the removals below touch only the
        // copy and not the delegate's list.
        delegate.normalizeRecords();
        List<TrafficRecord> records = new ArrayList<>(delegate.getAppsCopy().get(1).getRecords());

        Calendar hourStart = GregorianCalendar.getInstance();
        hourStart.setTimeInMillis(from);
        truncateToHour(hourStart);

        // The end is moved forward one hour and then truncated. to = 10:20 gives 11:00, and to =
        // 10:00 also gives 11:00. With from = 08:45 the loop runs for 08:00, 09:00 and 10:00.
        Calendar hourEnd = GregorianCalendar.getInstance();
        hourEnd.setTimeInMillis(to);
        hourEnd.add(Calendar.HOUR_OF_DAY, 1);
        truncateToHour(hourEnd);

        while (hourStart.getTimeInMillis() < hourEnd.getTimeInMillis()) {
            long start = hourStart.getTimeInMillis();
            // matchesHour includes both ends, so a record starting exactly on an hour boundary
            // fits two windows. Removing it once matched keeps it in only the earlier hour.
            long end = start + DateUtils.HOUR_IN_MILLIS;
            Iterator<TrafficRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                TrafficRecord record = iterator.next();
                if (matchesHour(record, state, start, end)) {
                    // Each matching record becomes its own bucket spanning the whole hour, with
                    // its clamped rx and tx and its foreground flag.
                    buckets.add(new NetworkDataUsage.DisplayOnUsageBucket(1, start, end,
                            record.getRx(), record.getTx(), record.isForeground()));
                    iterator.remove();
                }
            }
            hourStart.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    @Override
    public synchronized void appendReport(StringBuilder report) {
        // Both marks are read before clamping. Clamping may reset a future mark to now.
        long endTime = SystemInfo.getNowMillis();
        long mobileFrom = marks.getMobile();
        long wifiFrom = marks.getWifi();

        mobileFrom = clampStartToWeek(mobileFrom, endTime, marks, TrafficMarks.TrafficType.MOBILE);
        wifiFrom = clampStartToWeek(wifiFrom, endTime, marks, TrafficMarks.TrafficType.WIFI);

        // The same subscriber id is used for the mobile query and for the writer.
        String subscriberId = DeviceRuntime.getSignalProviderForData().getSubscriberId();

        List<NetworkDataUsage.UsageBucket2> mobileBuckets =
                collectMobileTraffic(mobileFrom, endTime, subscriberId);
        List<NetworkDataUsage.UsageBucket2> wifiBuckets =
                collectWifiTraffic(wifiFrom, endTime);

        AppUsageWriter writer = new AppUsageWriter()
                .withMobileUsage(mobileFrom, endTime, subscriberId, mobileBuckets)
                .withWifiUsage(wifiFrom, endTime, wifiBuckets);

        report.append(writer.toMessage().toString());
        // Only the boundary timestamp is stored here. The mobile and Wi-Fi marks were already
        // moved inside the collect methods.
        marks.saveBoundary(endTime);
    }

    @NonNull
    public List<TrafficSummary> getSummaries(long from, long to) {
        String subscriberId = DeviceRuntime.getSignalProviderForData().getSubscriberId();
        List<NetworkDataUsage.UsageBucket2> summaryMobile = store.queryMobileBuckets(from, to, subscriberId);
        List<NetworkDataUsage.UsageBucket2> wifiSummary = store.queryWifiBuckets(from, to);
        return mergeTraffic(summaryMobile, wifiSummary);
    }

    /**
     * This method and the lifecycle methods below forward to the delegate unchanged.
     */
    @Override
    public TrafficCounters getDailyTraffic(@NonNull Calendar calendar) {
        return delegate.getDailyTraffic(calendar);
    }

    @Override
    public void loadState(@NonNull StatsDatabase collector) {
        delegate.loadState(collector);
    }

    @Override
    public void execute(@NonNull StatsDatabase collector) throws Exception {
        delegate.execute(collector);
    }

    @Override
    public void afterExecute() {
        delegate.afterExecute();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public boolean canRun() {
        return delegate.canRun();
    }

    private void loadSettings() {
        PermissionFlags prefs = MonitorManager.getPermissionProvider();
        if (prefs != null) {
            mobileEnabled = prefs.isDataAppsMobile();
            wifiEnabled = prefs.isDataAppsWifi();
            mobileHourly = prefs.isDataTotalMobile();
            wifiHourly = prefs.isDataTotalWifi();
        }
    }

    @Override
    public void setActive(boolean active) {
        delegate.setActive(active);
    }

    @Override
    public void updateDays(@NonNull List<Integer> uids, long timestamp, boolean mobile) {
        delegate.updateDays(uids, timestamp, mobile);
    }

    /**
     * Holds the two query marks and mirrors every change to AppPrefs so they survive a restart.
     */
    static class TrafficMarks {
        private long mobile;
        private long wifi;

        TrafficMarks() {
            loadMarks();
        }

        private void loadMarks() {
            // Missing stored values default to the current time. The result of the third read is
            // not kept.
            long defaultTime = SystemInfo.getNowMillis();
            mobile = AppPrefs.getAppUsageMobileQueryTs(defaultTime);
            wifi = AppPrefs.getAppUsageWifiQueryTs(defaultTime);
            AppPrefs.getAppUsageQueryTs(defaultTime);
        }

        long getMobile() {
            return mobile;
        }

        void setMobile(long value) {
            AppPrefs.setAppUsageMobileQueryTs(value);
            mobile = value;
        }

        long getWifi() {
            return wifi;
        }

        void setWifi(long value) {
            AppPrefs.setAppUsageWifiQueryTs(value);
            wifi = value;
        }

        void saveBoundary(long value) {
            AppPrefs.setAppUsageQueryTs(value);
        }

        /**
         * Any type other than MOBILE or WIFI changes nothing.
         */
        void updateFor(long value, TrafficType type) {
            switch (type) {
                case MOBILE:
                    setMobile(value);
                    break;
                case WIFI:
                    setWifi(value);
                    break;
            }
        }

        enum TrafficType {MOBILE, WIFI}
    }
}
