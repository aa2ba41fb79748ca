/*
 * Queries per-app mobile and Wi-Fi byte buckets from a UsageSource and turns them into either time
 * series or per-app rankings. The public request methods launch work on one shared scope. The
 * suspend methods they call switch to the IO dispatcher for provider queries, then reshape the
 * buckets: into hourly, daily or weekly series merged across both technologies, or into per-uid
 * totals labelled through the PackageManager. Results and failures go back through callback
 * interfaces, with failures reduced to a message string.
 */
package com.ixvoza.mvax

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import app.datausage.android.AndroidDataUsage
import app.datausage.android.AppDetailsProvider
import app.datausage.android.UsageSource
import app.datausage.model.BucketSeries
import app.datausage.model.DataBucket
import app.datausage.model.Grouping
import app.datausage.model.UsageMergers
import app.datausage.time.TimeUtils.endOfWeek
import app.datausage.time.TimeUtils.setEndOfDay
import app.datausage.time.TimeUtils.startOfDay
import app.datausage.time.TimeUtils.startOfMonth
import app.datausage.time.TimeUtils.startOfWeek
import com.ixvoza.mvax.data.DataUsage
import com.ixvoza.mvax.data.TopApp
import com.ixvoza.mvax.data.UsageBucket
import com.ixvoza.mvax.platform.AppDetails
import com.ixvoza.mvax.time.TimeSpan
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A client class that allows access to data usage libraries.
 */
@Keep
@RequiresApi(23)
class NetPerformDataX(
        private val provider: UsageSource,
        private val packageNameMapper: AppDetailsProvider) {

    /**
     * Creates an instance of NetPerformDataX.
     */
    constructor(context: Context): this(
            AndroidDataUsage(context),
            AppDetailsProvider(context)
    )

    /**
     * Every coroutine started by the request methods is a child of this job, so they all share its
     * lifetime.
     */
    private val job: Job = Job()
    /**
     * The Default dispatcher means launched blocks, and so every callback call, run on a
     * background thread rather than the caller's.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    /**
     * Chooses both the span built by timeSpanFor and the series granularity in getUsageOverTime:
     * DAY gives hourly, WEEK daily and MONTH weekly buckets.
     */
    @Keep
    enum class TimeFrame {
        DAY,
        WEEK,
        MONTH
    }

    @Keep
    interface AppRequestCallback {
        fun onComplete(apps:List<TopApp>)
        fun onError(msg: String)
    }

    /**
     * Callers should not assume onComplete arrives on the main thread; it is invoked from the
     * coroutine started on the Default dispatcher.
     */
    @Keep
    interface DataRequestCallback {
        fun onComplete(series: Map<Long, UsageBucket>)
        fun onError(msg: String)
    }

    /**
     * The type of usage statistic.
     */
    @Keep
    enum class Technology {
        /**
         * Selects queryMobile or queryWifi on the provider in requestData.
         */
        MOBILE,
        WIFI
    }

    companion object {
        /**
         * Maps the time frame types to time spans for the current time.
         *
         * @param timeFrame the time frame for which to compute the timespan
         * @return the time span for the time frame
         */
        @VisibleForTesting
        internal fun timeSpanFor(timeFrame: TimeFrame): TimeSpan {
            // The clock is read once, so the start and end of the span are derived from the same
            // instant.
            val ts = System.currentTimeMillis()
            return when (timeFrame) {
                TimeFrame.DAY -> {
                    val startTs = startOfDay(ts)
                    val endCal = Calendar.getInstance()
                    endCal.timeInMillis = ts
                    // The end is set on a Calendar holding the current time in the default time
                    // zone, so the span covers the whole current day.
                    setEndOfDay(endCal)
                    val endTs = endCal.timeInMillis
                    TimeSpan(startTs, endTs)

                }
                TimeFrame.WEEK -> {
                    val startTs = startOfWeek(ts)
                    val endTs = endOfWeek(ts)
                    TimeSpan(startTs, endTs)
                }
                TimeFrame.MONTH -> {
                    val startTs = startOfMonth(ts)
                    val endCal = Calendar.getInstance()
                    endCal.timeInMillis = ts
                    // Moves the date to the last day of the current month before end of day is
                    // applied, e.g. day 30 in April or day 29 in a leap-year February.
                    endCal[Calendar.DATE] = endCal.getActualMaximum(Calendar.DATE)
                    setEndOfDay(endCal)
                    val endTs = endCal.timeInMillis
                    TimeSpan(startTs, endTs)
                }
            }
        }
    }

    /**
     * Combines the top apps over both technologies into a set of models that can be translated
     * to external data types.
     */
    private fun processTopApps(
        topAppsMobile: Map<Int, DataBucket>,
        topAppsWifi: Map<Int, DataBucket>
    ): List<TopApp> {
        // Totals are summed as Double across both maps and used as the percentage denominator:
        // with 1000 bytes in all, an app using 150 mobile and 49 Wi-Fi bytes gets 199*100/1000 =
        // 19.9, truncated to 19; if every bucket is zero, 0/0.0 is NaN and toInt gives 0.
        val totalMobileUsage = topAppsMobile.values.fold(0.0) { acc, dataBucket -> acc + dataBucket.totalBytes }
        val totalWifiUsage = topAppsWifi.values.fold(0.0) { acc, dataBucket -> acc + dataBucket.totalBytes }
        val totalAppUsage = totalMobileUsage + totalWifiUsage
        val allApps = reduceBucketMaps(topAppsMobile, topAppsWifi)

        return allApps.entries.map { entry ->
            val uid = entry.key
            // A null name from getNameForUid becomes the string "null" through the nullable
            // toString, and the lookup below then fails into the catch.
            val packageName = (packageNameMapper.packageManager.getNameForUid(uid) as String?).toString()

            var label: String = ""
            // Any failed lookup leaves the label empty instead of dropping the app from the
            // result.
            try {
                val applicationInfo = packageNameMapper.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                label = packageNameMapper.packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                // Failing to find appInfo is not critical
            }

            val appDetails = AppDetails(packageName, label, uid)
            // In the pairs built by reduceBucketMaps, first is always the mobile bucket and second
            // the Wi-Fi bucket.
            val mobileUsage = DataUsage.fromBucket(entry.value.first)
            val wifiUsage = DataUsage.fromBucket(entry.value.second)
            val percentage = ((entry.value.first.totalBytes + entry.value.second.totalBytes) * 100 / totalAppUsage).toInt()
            TopApp(appDetails, mobileUsage, wifiUsage, percentage)
        }
    }

    /**
     * A uid missing from the map gets a fresh empty bucket, so callers never handle a null.
     */
    private fun getOrEmptyBucket(map: Map<Int, DataBucket>, uid: Int): DataBucket {
        return map[uid] ?: DataBucket.createEmpty()
    }

    private fun reduceBucketMaps(
        topAppsMobile: Map<Int, DataBucket>,
        topAppsWifi: Map<Int, DataBucket>
    ): MutableMap<Int, Pair<DataBucket, DataBucket>> {
        // Mobile {1,2} and Wi-Fi {2,3} give 1 to (m1, empty), 2 to (m2, w2) and 3 to (empty, w3);
        // mobile uids are inserted first and keep their order.
        val allApps = mutableMapOf<Int, Pair<DataBucket, DataBucket>>()
        for (usage in topAppsMobile.entries) {
            allApps[usage.key] = Pair(usage.value, getOrEmptyBucket(topAppsWifi, usage.key))
        }
        for (usage in topAppsWifi.entries) {
            if (!allApps.containsKey(usage.key)) {
                allApps[usage.key] = Pair(DataBucket.createEmpty(), usage.value)
            }
        }
        return allApps
    }

    suspend fun requestData(timeSpan: TimeSpan, technology: Technology): List<DataBucket> {
        // Provider queries block, so they are moved off the calling dispatcher onto IO.
        return withContext(Dispatchers.IO) {
            when (technology) {
                Technology.MOBILE -> provider.queryMobile(timeSpan.startTs, timeSpan.endTs)
                Technology.WIFI -> provider.queryWifi(timeSpan.startTs, timeSpan.endTs)
            }
        }
    }

    suspend fun requestDataAndTransform(
            timeSpan: TimeSpan,
            technology: Technology,
            transformation: (List<DataBucket>) -> Map<Long, DataBucket>): Map<Long, DataBucket> {
        // The transformation also runs on the IO dispatcher, after the raw query returns.
        return withContext(Dispatchers.IO) {
            val raw = requestData(timeSpan, technology)
            transformation(raw)
        }
    }

    @VisibleForTesting
    internal suspend fun getTopApps(technology: Technology, timeSpan: TimeSpan): Map<Int, DataBucket> {
        val allBuckets = requestData(timeSpan, technology)
        // Keys are uids, which processTopApps later resolves to package names.
        return Grouping.groupByUid(allBuckets)
    }

    @VisibleForTesting
    internal suspend fun getUsageToday(technology: Technology, timeSpan: TimeSpan): Map<Long, DataBucket> {
        // The hourly series is built over the same span that was queried.
        return requestDataAndTransform(timeSpan, technology) { buckets -> BucketSeries.hourlySeries(buckets, timeSpan) }
    }

    @VisibleForTesting
    internal suspend fun getUsageForWeek(technology: Technology, timeSpan: TimeSpan): Map<Long, DataBucket> {
        return requestDataAndTransform(timeSpan, technology) { buckets -> BucketSeries.dailySeries(buckets, timeSpan) }
    }

    suspend fun getUsageOverTime(timeFrame: TimeFrame, timeSpan: TimeSpan, technology: Technology): Map<Long, DataBucket> {
        return when (timeFrame) {
            TimeFrame.DAY -> getUsageToday(technology, timeSpan)
            TimeFrame.WEEK -> getUsageForWeek(technology, timeSpan)
            TimeFrame.MONTH -> getUsageForMonth(technology, timeSpan)
        }
    }

    @VisibleForTesting
    internal suspend fun getUsageForMonth(technology: Technology, timeSpan: TimeSpan): Map<Long, DataBucket> {
        // expand the span of the time window to capture the entire weeks at either end
        val expandedSpan = TimeSpan(
                startOfWeek(timeSpan.startTs),
                endOfWeek(timeSpan.endTs)
        )
        // The weekly series gets the expanded span too, so its buckets line up with the wider
        // window that was queried.
        return requestDataAndTransform(expandedSpan, technology) { buckets -> BucketSeries.weeklySeries(buckets, expandedSpan) }
    }

    fun requestDataUsageOverTime(timeFrame: TimeFrame, callback: DataRequestCallback) {
        // The span is computed from the clock at call time, so repeated calls track the current
        // day, week or month.
        val timeSpan = timeSpanFor(timeFrame)
        requestDataUsageOverTime(timeFrame, timeSpan, callback)
    }

    fun requestDataUsageOverTime(timeFrame: TimeFrame, timeSpan: TimeSpan, callback: DataRequestCallback) {
        // Launch a new coroutine in background and continue
        scope.launch {
            try {
                // The two queries run one after the other, and merge then receives the mobile
                // series first.
                val wifi = getUsageOverTime(timeFrame, timeSpan, Technology.WIFI)
                val mobile = getUsageOverTime(timeFrame, timeSpan, Technology.MOBILE)
                // If onComplete itself throws, the catch reports that exception through onError on
                // the same callback.
                callback.onComplete(UsageMergers.merge(mobile, wifi))

            } catch (e: Exception) {
                // An exception whose message is null is reported by its class name.
                (e.message ?: e.toString()).let {
                    callback.onError(it)
                }
            }
        }
    }

    fun requestTopApps(timeSpan: TimeSpan, callback: AppRequestCallback) {
        scope.launch {
            try {
                val mobile: Map<Int, DataBucket> = getTopApps(Technology.MOBILE, timeSpan)
                val wifi: Map<Int, DataBucket> = getTopApps(Technology.WIFI, timeSpan)
                val apps = processTopApps(mobile, wifi)
                // Apps are ordered by their truncated integer percentage; the sort is stable, so
                // ties keep the mobile-first order from reduceBucketMaps.
                callback.onComplete(apps.sortedByDescending { it.percentage})

            } catch (e: Exception) {
                (e.message ?: e.toString()).let {
                    callback.onError(it)
                }
            }
        }
    }

    /**
     * Requests top apps filtered by the provided list.
     */
    fun requestTopAppsFiltered(timeSpan: TimeSpan, filter: List<String>, callback: AppRequestCallback) {
        scope.launch {
            try {
                // Filtering happens before processTopApps computes its totals, so percentages are
                // relative only to the listed apps: two kept apps with 100 and 300 bytes get 25
                // and 75, whatever other apps used.
                val uids = packageNameMapper.uidsFor(filter)
                val mobile: Map<Int, DataBucket> = getTopApps(Technology.MOBILE, timeSpan).filterKeys { uids.contains(it) }
                val wifi: Map<Int, DataBucket> = getTopApps(Technology.WIFI, timeSpan).filterKeys { uids.contains(it) }
                val apps = processTopApps(mobile, wifi)
                callback.onComplete(apps.sortedByDescending { it.percentage})

            } catch (e: Exception) {
                (e.message ?: e.toString()).let {
                    callback.onError(it)
                }
            }
        }
    }
}
