package com.ixvoza.netperform.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.android.NetworkTypes.NetworkFilter;
import com.tm.monitoring.DataRefresher;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.PercentageStats;
import com.tm.monitoring.calls.counter.CallCounterAggregator.CounterBucket;
import com.tm.monitoring.calls.counter.CounterRounding;
import com.tm.qos.QosTracker;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.scheduling.AsyncWork;
import com.tm.tracing.apps.AppTraceManager;
import com.tm.tracing.apps.AppUsageBucket;
import com.tm.tracing.apps.TrafficSummary;
import com.tm.tracing.packages.AppInfoSnapshot;
import com.tm.util.TimeSeriesFiller;
import com.tm.util.Validator;
import com.tm.util.logging.ApiLogger;
import com.tm.util.time.TimeSpan;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformContext.Permissions;
import com.ixvoza.netperform.NetPerformContext.Permissions.PermissionStatus;
import com.ixvoza.netperform.NetPerformException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;

/**
 * Entry point for usage and coverage queries. Public methods record their duration with ApiLogger
 * in a finally block, so early returns and thrown exceptions are timed as well.
 */
public class NetPerformData {
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static NetPerformData instance = null;

    @VisibleForTesting
    boolean enabled;

    @VisibleForTesting
    NetPerformData() {
        // Evaluated once per instance. A later change of the user-storage flag does not alter
        // an existing instance.
        enabled = MonitorManager.getPermissionProvider().isStorageUser();
    }

    /**
     * The errors that can happen when requesting data for the Top x function
     */
    public enum UsageStatsError {
        UNKNOWN,

        /**
         * The usage stats permission is not declared in the Android manifest.
         */
        MISSING_USAGE_STATS_PERMISSIONS_MANIFEST,

        /**
         * The permission to get app usage stats has not been granted.
         */
        MISSING_USAGE_STATS_PERMISSIONS_SYSTEM_SETTINGS,
    }

    /**
     * Build the Top X Apps Request object.
     *
     * @param requestedPeriod The requested period
     * @return The request object. The result is delivered to the listener.
     */
    @NonNull
    private Availability buildTopAppsRequest(
            @NonNull TimeSpan requestedPeriod,
            @NonNull NetworkFilter networkType,
            @NonNull final DataCallback2 listener) {

        // Loading runs through AsyncWork. The listener is called from the observer, never directly
        // from this method.
        return new AsyncWork<>(() -> loadAppUsage(requestedPeriod))
                .submit(new AsyncWork.Observer2<List<TrafficSummary>>() {
                    @Override
                    public void onSuccess(@Nullable List<TrafficSummary> value) {
                        LinkedHashMap<String, Double> appTraffic = new LinkedHashMap<>();

                        // Null or empty data yields an empty map rather than a failure.
                        if (value != null && !value.isEmpty()) {
                            // Despite the name, this holds the device total for the selected
                            // network type: mobile, Wi-Fi, or both summed for any other type.
                            long totalTrafficUsageWifi = 0;
                            // The non-empty check above keeps the initial capacity at 1 or more,
                            // which PriorityQueue requires. The queue may hold every app, not only
                            // ten.
                            final PriorityQueue<TrafficSummary> topten =
                                    new PriorityQueue<>(
                                            value.size(),
                                            new AppUsageCalculator.UsageComparator(networkType));

                            // We sort out the apps in the top ten queue and
                            // separate out the total device usages (id 1) which will be used for
                            // calculating percentages later on.
                            for (TrafficSummary s : value) {
                                if (s.getId() == 1) {
                                    if (networkType == NetworkFilter.MOBILE) {
                                        totalTrafficUsageWifi = s.getTotal();
                                    } else if (networkType == NetworkFilter.WIFI) {
                                        totalTrafficUsageWifi = s.getWifiTotal();
                                    } else {
                                        totalTrafficUsageWifi = s.getTotal() + s.getWifiTotal();
                                    }
                                } else {
                                    topten.add(s);
                                }
                            }

                            appTraffic = AppUsageCalculator.buildTopAppPercentages(
                                    topten, totalTrafficUsageWifi, networkType);
                        }

                        listener.onSuccess(appTraffic);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Load errors are reported as an empty success result. onFailure is only
                        // used for the permission states handled in startTopAppsRequest.
                        listener.onSuccess(new LinkedHashMap<>());
                    }
                });
    }

    /**
     * Builds the Call duration request.
     *
     * @param listener The request listener
     * @param outgoing <code>true</code> if the outgoing call duration should be
     *                 requested; otherwise the incoming call duration will be requested.
     * @return Returns the availability of this request.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    private Availability buildCallDurationRequest(
            @NonNull RequestFinishedListener listener, boolean outgoing)
            throws NetPerformException {

        Validator.requireNotNull(listener, "listener");

        // Without PercentageStats no work is queued, and the caller gets null instead of a
        // callback.
        if (PercentageStats.getInstance() == null) {
            return null;
        }

        return new AsyncWork<>(NetPerformData::loadCallCounters).submit(new AsyncWork.Observer2<List<CounterBucket>>() {
            @Override
            public void onSuccess(List<CounterBucket> value) {
                // Keyed and sorted by bucket start time. If a start time repeats, the last
                // bucket's value is kept.
                final TreeMap<Long, Long> values = new TreeMap<>();

                if (value != null && !value.isEmpty()) {
                    for (CounterBucket item : value) {
                        if (outgoing) {
                            values.put(item.getStartTime(),
                                    item.getMoTotals().getTotal());
                        } else {
                            values.put(item.getStartTime(),
                                    item.getMtTotals().getTotal());
                        }
                    }
                }
                listener.onRequestFinished(values);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors are turned into an empty map rather than passed to the listener.
                listener.onRequestFinished(new TreeMap<>());
            }
        });
    }

    /**
     * Turns per-app traffic into at most ten app labels, each mapped to its share of device
     * traffic and ordered by share, largest first.
     */
    static class AppUsageCalculator {
        /**
         * Arguments are swapped so that larger values sort first.
         */
        private static int compareByValueDescending(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
            return b.getValue().compareTo(a.getValue());
        }

        @NonNull
        private static String getAppName(TrafficSummary summary) {
            String appName = DeviceRuntime.getPackageInfoProvider().getNameForUid(summary.getId());

            // Everything from the first colon on is removed, so "a.b:1000" becomes "a.b".
            if (appName != null && appName.contains(":")) {
                appName = appName.substring(0, appName.indexOf(":"));
            }
            return appName;
        }

        @NonNull
        private static LinkedHashMap<String, Double> normalizePercentages(@NonNull LinkedHashMap<String, Double> rawPercentages) {
            List<Map.Entry<String, Double>> sortedPercentages = new ArrayList<>(rawPercentages.entrySet());

            // This sort gives the returned map its descending order, because LinkedHashMap keeps
            // insertion order.
            Collections.sort(sortedPercentages, (a, b) -> compareByValueDescending(a, b));

            double totalPercentage = 0.0;
            for (Map.Entry<String, Double> percentageEntry : sortedPercentages) {
                totalPercentage += percentageEntry.getValue();
            }

            // A fresh map is filled in sorted order, since the input map's insertion order is
            // unsorted.
            rawPercentages = new LinkedHashMap<>();
            for (Map.Entry<String, Double> percentProfileEntry : sortedPercentages) {
                double normalizedPercent = percentProfileEntry.getValue();
                if (totalPercentage > 100) {
                    normalizedPercent = (normalizedPercent * 100) / totalPercentage;
                }
                rawPercentages.put(percentProfileEntry.getKey(), normalizedPercent);
            }
            return rawPercentages;
        }

        @NonNull
        static LinkedHashMap<String, Double> buildTopAppPercentages(
                PriorityQueue<TrafficSummary> source,
                long totalTrafficUsage,
                NetworkFilter networkType) {

            LinkedHashMap<String, Double> topApps = new LinkedHashMap<>(10);

            if (source != null && !source.isEmpty()) {
                List<TrafficSummary> ordered = new ArrayList<>(source);
                Collections.sort(ordered, source.comparator());
                for (TrafficSummary summary : ordered) {
                    String appName = getAppName(summary);
                    // The package lookup uses the stripped name. A non-empty application label
                    // then replaces it as the key, so apps sharing a label share one entry and the
                    // later one wins.
                    AppInfoSnapshot info = DeviceRuntime.getPackageInfoProvider()
                            .getPackageStats(appName, 0);
                    if (info.getApplicationLabel().length() > 0) {
                        appName = info.getApplicationLabel();
                    }
                    long applicationTrafficUsage = 0;
                    if (networkType == NetworkFilter.MOBILE) {
                        applicationTrafficUsage = summary.getTotal();
                    } else if (networkType == NetworkFilter.WIFI) {
                        applicationTrafficUsage = summary.getWifiTotal();
                    } else {
                        applicationTrafficUsage = summary.getTotal() + summary.getWifiTotal();
                    }
                    // Example: 250 of 1000 bytes gives 25.0. A zero total with zero app traffic is
                    // 0/0, which is NaN and is stored as 0.
                    double percentageValue = applicationTrafficUsage * 100.0 / totalTrafficUsage;
                    if (Double.isNaN(percentageValue)) {
                        percentageValue = 0.00;
                    }
                    topApps.put(appName, percentageValue);
                    // Stops once the map holds ten entries. Duplicate labels do not grow the map,
                    // so more summaries may be read before the limit is reached.
                    if (topApps.size() > 9) {
                        break;
                    }
                }
            }

            return normalizePercentages(topApps);
        }

        /**
         * Orders summaries by descending traffic for the chosen network type. Any type other than
         * MOBILE or WIFI compares mobile plus Wi-Fi.
         */
        static class UsageComparator implements Comparator<TrafficSummary> {
            final NetworkFilter networkType;
            UsageComparator(NetworkFilter networkType) {
                this.networkType=networkType;
            }

            @Override
            public int compare(TrafficSummary a, TrafficSummary b) {
                long valA = a.getTotal() + a.getWifiTotal();
                long valB = b.getTotal() + b.getWifiTotal();

                if (networkType == NetworkFilter.MOBILE) {
                    valA = a.getTotal();
                    valB = b.getTotal();
                } else if (networkType == NetworkFilter.WIFI) {
                    valA = a.getWifiTotal();
                    valB = b.getWifiTotal();
                }

                // the greater comes first
                if (valA > valB) {
                    return -1;
                }

                // a smaller than b
                if (valA < valB) {
                    return 1;
                }

                // we can't make a difference between the two values
                return 0;
            }
        }
    }

    /**
     * Always covers the last thirty days, whatever the caller requested.
     */
    private static List<CounterBucket> loadCallCounters() throws Exception {
        return PercentageStats.getInstance().getCallCounts(TimeSpan.ofLastThirtyDays(), new CounterRounding());
    }

    private static List<TrafficSummary> loadAppUsage(TimeSpan period) throws Exception {
        return AppTraceManager.getInstance().getAppRequests(period.getStart(), period.getEnd());
    }

    /**
     * Builds the data usage request for the past 30 days.
     *
     * @param listener The request listener
     * @param mobile   <code>true</code> if the mobile data usage should be requested; otherwise
     *                 the Wi-Fi data usage will be requested.
     * @return Returns the availability of this request.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    private Availability buildDataUsageRequestNow(
            @NonNull RequestFinishedListener listener, boolean mobile) throws NetPerformException {

        // A fixed thirty-day span. The same span also bounds the zero filling in
        // buildDataUsageRequest.
        return buildDataUsageRequest(listener, mobile, TimeSpan.ofLastThirtyDays());
    }

    /**
     * Builds the data usage request.
     *
     * @param listener  The request listener
     * @param mobile    <code>true</code> if the mobile data usage should be requested; otherwise
     *                  the Wi-Fi data usage will be requested.
     * @param timeSpan The time span to request the data usage for
     * @return Returns the availability of this request.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    private Availability buildDataUsageRequest(
            @NonNull RequestFinishedListener listener,
            boolean mobile,
            @NonNull TimeSpan timeSpan)
            throws NetPerformException {

        Validator.requireNotNull(listener, "listener");

        // Same rule as for call duration: no PercentageStats means null and no callback.
        if (PercentageStats.getInstance() == null) {
            return null;
        }

        // Each bucket contributes its foreground traffic, mobile or Wi-Fi according to the flag,
        // keyed by its start time. A repeated start time keeps the last value.
        return new AsyncWork<>(() -> loadDataUsage(timeSpan)).submit(new AsyncWork.Observer2<List<AppUsageBucket>>() {

            @Override
            public void onSuccess(@NonNull List<AppUsageBucket> value) {

                TreeMap<Long, Long> values = new TreeMap<>();

                if (!value.isEmpty()) {
                    for (AppUsageBucket item : value) {
                        if (mobile) {
                            values.put(
                                    item.getStartTime(),
                                    item.getForeground().getTotal());
                        } else {
                            values.put(
                                    item.getStartTime(),
                                    item.getForeground().getWifiTotal());
                        }
                    }
                }
                // Gaps in the series over timeSpan are filled with 0, so the listener receives a
                // series covering the whole span.
                final TimeSeriesFiller<Long> filler = new TimeSeriesFiller<>(() -> 0L);
                TreeMap<Long,Long> result = filler.fillRange(values, timeSpan);
                listener.onRequestFinished(result);
            }

            @Override
            public void onError(@NonNull final Throwable e) {
                // Errors skip the filling step and deliver an empty map.
                listener.onRequestFinished(new TreeMap<>());
            }

        });
    }

    private static List<AppUsageBucket> loadDataUsage(TimeSpan timespan) throws Exception {
        return PercentageStats.getInstance().getAppUsage(timespan);
    }

    /**
     * @return A new or the existing singleton object of this class.
     */
    @NonNull
    public static NetPerformData getInstance() {
        if (instance == null) {
            instance = new NetPerformData();
        }
        return instance;
    }

    /**
     * Returns the data coverage percentage.
     *
     * @return <code>null</code> is returned when the library is disabled or no statistics are
     *         available; otherwise the data coverage percentage is returned.
     */
    @Nullable
    public Double getDataCoverage() {
        final long tries = ApiLogger.currentTime();
        try {
            if (!isEnabled()) {
                return null;
            }

            // Null when statistics are not set up. Otherwise coverage is computed across all
            // network types.
            return PercentageStats.getInstance() != null
                    ? PercentageStats.getInstance().getPercentage(NetworkFilter.ALL)
                    : null;
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "getDataCoverage", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Returns the network coverage percentage.
     *
     * @return <code>null</code> is returned when the library is disabled or no QoS data is
     *         available; otherwise the network coverage percentage is returned.
     */
    @Nullable
    public Double getNetworkCoverage() {
        final long tries = ApiLogger.currentTime();
        try {
            if (!isEnabled()) {
                return null;
            }

            final QosTracker qos =
                    MonitorManager.getInstance().getQosEngine();

            // No QoS engine means no coverage value, so null is returned rather than 0.
            if (qos == null) {
                return null;
            }

            return qos.getInServicePercent();
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "getNetworkCoverage", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Returns the enabled state of the library.
     *
     * @return <code>true</code> if the library is enabled; otherwise <code>false</code>.
     */
    public boolean isEnabled() {
        // Both conditions must hold: the context is active and the constructor's pending-task
        // result was true.
        return NetPerformContext.isActive() && enabled;
    }

    /**
     * Requests the call duration of the outgoing calls of the past 30 Days.
     *
     * @param listener The request listener
     * @return Returns the availability of this request, or <code>null</code> when the library is
     *         disabled.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    public Availability requestCallDurationOutgoingPast30Days(
            @NonNull RequestFinishedListener listener) throws NetPerformException {

        final long tries = ApiLogger.currentTime();
        try {
            if (!isEnabled()) {
                return null;
            }

            return buildCallDurationRequest(listener, true);
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "requestCallDurationOutgoingPast30Days", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Requests the data usage for mobile connections for the past 30 Days.
     *
     * @param listener The request listener
     * @return Returns the availability of this request, or <code>null</code> when the library is
     *         disabled.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    public Availability requestDataUsageMobilePast30Days(
            @NonNull RequestFinishedListener listener) throws NetPerformException {

        final long tries = ApiLogger.currentTime();
        try {
            if (!isEnabled()) {
                return null;
            }

            return buildDataUsageRequestNow(listener, true);
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "requestDataUsageMobilePast30Days", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Requests the data usage for Wi-Fi connections for the past 30 Days.
     *
     * @param listener The request listener
     * @return Returns the availability of this request, or <code>null</code> when the library is
     *         disabled.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    public Availability requestDataUsageWifiPast30Days(@NonNull RequestFinishedListener listener)
            throws NetPerformException {
        final long tries = ApiLogger.currentTime();
        try {
            if (!isEnabled()) {
                return null;
            }

            return buildDataUsageRequestNow(listener, false);
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "requestDataUsageWifiPast30Days", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Requests the top ten applications which used the most mobile data in the past 30 days.
     *
     * @param listener The listener receiving the result
     * @return Returns the availability of this request.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    public Availability requestTopTenAppsMobilePast30Days(
            @NonNull DataCallback2 listener) throws NetPerformException {

        // Thirty days lies inside the 1 to 40 range enforced in startTopAppsRequest.
        return requestTopTenAppsMobile(listener, 30);
    }

    /**
     * Requests the top ten applications which used the most mobile data for the given number of
     * days.
     *
     * @param listener The listener receiving the result
     * @param numberOfDays The number of days to collect usage data for
     * @return Returns the availability of this request.
     *
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     *
     */
    @Nullable
    public Availability requestTopTenAppsMobile(
            @NonNull DataCallback2 listener, int numberOfDays) throws NetPerformException {
        final long tries = ApiLogger.currentTime();
        try {
            // The enabled check, argument validation and permission handling all happen in
            // startTopAppsRequest.
            return startTopAppsRequest(listener, NetworkFilter.MOBILE, numberOfDays);
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "requestTopTenAppsMobile", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Requests the top ten applications which used the most Wi-Fi data in the past 30 days.
     *
     * @param listener The listener receiving the result
     * @return Returns the availability of this request.
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     */
    @Nullable
    public Availability requestTopTenAppsWifiPast30Days(
            @NonNull DataCallback2 listener) throws NetPerformException {
        return requestTopTenAppsWifi(listener, 30);
    }

    /**
     * Requests the top ten applications which used the most Wi-Fi data for the given number of
     * days.
     *
     * @param listener The listener receiving the result
     * @param numberOfDays The number of days to collect usage data for
     * @return Returns the availability of this request.
     *
     * @throws NetPerformException Gets thrown when an illegal argument has been passed to a
     *                                method.
     *
     */
    @Nullable
    public Availability requestTopTenAppsWifi(
            @NonNull DataCallback2 listener, int numberOfDays) throws NetPerformException {
        final long tries = ApiLogger.currentTime();
        try {
            return startTopAppsRequest(listener, NetworkFilter.WIFI, numberOfDays);
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "requestTopTenAppsWifi", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Resets all counters, regardless of the type of network.
     */
    public void resetAllCounters() {
        final long tries = ApiLogger.currentTime();
        try {
            // In heartbeat mode reset requests are ignored, and only the call duration is logged.
            if (NetPerformContext.isHeartbeat()) {
                return;
            }

            final MonitorManager mgr = MonitorManager.getInstance();

            // Without a MonitorManager the reset does nothing.
            if (mgr != null) {
                mgr.createHelper().refresh();
            }
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "resetAllCounters", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Resets the network related counters and collected data.
     */
    public void resetNetworkCounters() {
        final long tries = ApiLogger.currentTime();
        try {
            if (NetPerformContext.isHeartbeat()) {
                return;
            }

            final MonitorManager mgr = MonitorManager.getInstance();

            if (mgr != null) {
                // Clears statistics, calls, speed tests, network, call and QoS data on one helper.
                // Unlike resetAllCounters, refresh is not called.
                DataRefresher helper = mgr.createHelper();
                helper.clearStatistics();
                helper.clearCalls();
                helper.clearSpeedTests();
                helper.clearNetworkData();
                helper.clearCallData();
                helper.clearQosData();
            }
        } finally {
            ApiLogger.recordCallRange("NetPerformData", "resetNetworkCounters", tries, ApiLogger.currentTime());
        }
    }

    /**
     * Starts the top X request for mobile and Wi-Fi usage.
     *
     */
    @Nullable
    private Availability startTopAppsRequest(final @NonNull DataCallback2 listener,
                                             final @NonNull NetworkFilter networkType,
                                             int daysFromNow)
            throws NetPerformException {

        // Checked before validation, so a disabled library returns null even for a null listener
        // or an out-of-range day count.
        if (!isEnabled()) {
            return null;
        }

        Validator.requireNotNull(listener, "listener");
        // Day counts outside 1 to 40 are rejected before any work starts or any timespan is built.
        Validator.checkRange(
                daysFromNow, 1, 40, "numberOfDays");

        final TimeSpan timespan = TimeSpan.ofLastDays(daysFromNow);
        final PermissionStatus permStatus = Permissions.getPermissionStatus();
        Availability result = null;

        // Only GRANTED starts a request and returns its Availability. Permission problems call
        // onFailure synchronously on the caller's thread and return null. Any other status returns
        // null without a callback.
        switch (permStatus) {
            case GRANTED:
                result = buildTopAppsRequest(timespan, networkType, listener);
                break;

            case MISSING_MANIFEST_DECLARATION:
                listener.onFailure(UsageStatsError.MISSING_USAGE_STATS_PERMISSIONS_MANIFEST);
                break;

            case PERMISSION_NOT_GRANTED:
                listener.onFailure(UsageStatsError.MISSING_USAGE_STATS_PERMISSIONS_SYSTEM_SETTINGS);
                break;

            default:
                break;
        }
        return result;
    }
}
