/*
 * Bridges network usage statistics from the NetPerformData SDK, and from NetPerformDataX on API 23
 * and later, to React Native JavaScript through promises. Each JS method starts an SDK request and
 * hands it a callback object, which converts the result into bridge maps, arrays or Gson JSON
 * strings and then resolves or rejects the promise. Requests started through NetPerformData store
 * their handle in dataRequest so that cancelCurrentRequest can cancel them, and their callbacks
 * clear it when they finish. Below API 23, monthly usage is built by merging per-key mobile and
 * Wi-Fi maps into 7-entry buckets, and the other API 23 features resolve null.
 */
package com.ixvoza.react.netperform

import android.os.Build
import androidx.annotation.RequiresApi
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ixvoza.mvax.NetPerformDataX
import com.ixvoza.mvax.data.DataUsage
import com.ixvoza.mvax.data.TopApp
import com.ixvoza.mvax.data.UsageBucket
import com.ixvoza.mvax.platform.AppDetails
import com.ixvoza.mvax.time.TimeSpan
import com.ixvoza.netperform.data.Availability
import com.ixvoza.netperform.data.DataCallback2
import com.ixvoza.netperform.data.NetPerformData
import com.ixvoza.netperform.data.RequestFinishedListener
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Module for method calls into the NetPerformData SDK
 */
class NetPerformDataModule(
        reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    /**
     * The three TIME_FRAME keys are the only strings requestDataUsage accepts from JS. Every
     * promise rejection uses the "error" code.
     */
    private companion object {
        private const val MODULE_NAME = "NetPerformData"
        private const val KEY_TIME_FRAME_DAY = "TIME_FRAME_DAY"
        private const val KEY_TIME_FRAME_WEEK = "TIME_FRAME_WEEK"
        private const val KEY_TIME_FRAME_MONTH = "TIME_FRAME_MONTH"
        private const val PROMISE_REJECT_ERROR_KEY = "error"
    }

    /**
     * Created on first access with the application context. It stays null below API 23, so every
     * ?. call on it does nothing on those devices.
     */
    private val netPerformDataX: NetPerformDataX? by lazy { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) NetPerformDataX(reactContext.applicationContext) else null }

    /**
     * Holds the handle of the latest NetPerformData request only. Each new request overwrites it
     * without cancelling the previous one.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var dataRequest: Availability? = null

    //region PUBLIC API for the JS side
    override fun getName(): String = MODULE_NAME

    /**
     * Requests outgoing call duration for the past 30 days.
     */
    @ReactMethod
    fun requestCallDurationOutgoingPast30Days(promise: Promise) {
        // Every key and value of the SDK map is stringified into the bridge map before the promise
        // resolves, and the handle is released afterwards.
        dataRequest = NetPerformData.getInstance().requestCallDurationOutgoingPast30Days {
            val resp = Arguments.createMap().apply {
                for ((key, value) in it) {
                    putString(key.toString(), value.toString())
                }
            }
            promise.resolve(resp)
            dataRequest = null
        }
    }

    /**
     * Returns data coverage information.
     */
    @ReactMethod
    fun getDataCoverage(promise: Promise) {
        // The SDK value is passed to the bridge unchanged.
        promise.resolve(NetPerformData.getInstance().dataCoverage)
    }

    @ReactMethod
    fun requestDataUsage(timeFrameKey: String, promise: Promise) {
        // A key other than the three constants throws IllegalArgumentException here.
        val timeFrame = getTimeFrameFromKey(timeFrameKey)
        when (timeFrame) {
            // MONTH is routed to requestDataUsageForMonth, which handles both API levels itself.
            // DAY and WEEK resolve null below API 23.
            NetPerformDataX.TimeFrame.MONTH -> requestDataUsageForMonth(timeFrame, promise)
            else -> if (isBelowM()) promise.resolve(null) else requestDataUsageOverTime(timeFrame, promise)
        }
    }

    /**
     * Returns top ten data usage applications for Wi-Fi network.
     */
    @ReactMethod
    fun requestTopTenAppsWifi(promise: Promise) {
        // The callback keeps a reference to this module so it can clear dataRequest on success or
        // failure.
        dataRequest = NetPerformData.getInstance().requestTopTenAppsWifiPast30Days(TopTenWifiCallback(promise, this))
    }

    /**
     * Returns top ten data usage applications for mobile data network.
     */
    @ReactMethod
    fun requestTopTenAppsMobile(promise: Promise) {
        dataRequest = NetPerformData.getInstance().requestTopTenAppsMobilePast30Days(TopTenMobileCallback(promise, this))
    }

    @ReactMethod
    @RequiresApi(23)
    fun requestTopAppsFiltered(timeSpanStartTime: String, timeSpanEndTime: String, packageNames: ReadableArray, promise: Promise) {
        // The start and end arrive as strings holding epoch numbers, and toLong throws
        // NumberFormatException if they are not numeric.
        if (isBelowM()) { promise.resolve(null); return }
        // Null entries of the JS array are skipped. If nothing remains, requestTopApps falls back
        // to the unfiltered query.
        val packageNamesL = mutableListOf<String>().apply {
            for (i in 0 until packageNames.size()) {
                val string = packageNames.getString(i)
                string?.let { this.add(it) }
            }
        }
        requestTopApps(TimeSpan(timeSpanStartTime.toLong(), timeSpanEndTime.toLong()), promise, packageNamesL)
    }

    @ReactMethod
    fun requestTopApps(timeSpanStartTime: String, timeSpanEndTime: String, promise: Promise) {
        // This overload builds the span and calls the private requestTopApps with no package
        // filter.
        if (isBelowM()) promise.resolve(null) else requestTopApps(TimeSpan(timeSpanStartTime.toLong(), timeSpanEndTime.toLong()), promise)
    }

    @ReactMethod
    fun cancelCurrentRequest() {
        // The handle is cancelled first and then dropped, so a second call does nothing.
        dataRequest?.cancel()
        dataRequest = null
    }

    @ReactMethod
    fun getNetworkCoverage(promise: Promise) {
        promise.resolve(NetPerformData.getInstance().networkCoverage)
    }

    @ReactMethod
    fun shouldShowWeekCard(promise: Promise) {
        // All four shouldShow flags share one rule: they are true only on API 23 and later.
        promise.resolve(!isBelowM())
    }

    @ReactMethod
    fun shouldShowDayCard(promise: Promise) {
        promise.resolve(!isBelowM())
    }

    @ReactMethod
    fun shouldShowCategories(promise: Promise) {
        promise.resolve(!isBelowM())
    }

    @ReactMethod
    fun shouldShowTopApps(promise: Promise) {
        promise.resolve(!isBelowM())
    }

    /**
     * Resets network tracking counters
     */
    @ReactMethod
    fun resetNetworkCounters() {
        NetPerformData.getInstance().resetNetworkCounters()
    }

    /**
     * Resets all persisted tracked sizes
     */
    @ReactMethod
    fun resetAllCounters() = NetPerformFacade.flushData()
    //endregion

    internal fun getDataUsageForMobileBelowM(): UsageMapHolder = runBlocking(Dispatchers.Default) {
        // runBlocking blocks the calling thread. suspendCoroutine hands the continuation to
        // MobileBelowMCallback, which resumes it with the SDK's map when the request finishes.
        return@runBlocking suspendCoroutine<UsageMapHolder> {
            dataRequest = NetPerformData.getInstance().requestDataUsageMobilePast30Days(MobileBelowMCallback(it, this@NetPerformDataModule))
        }
    }

    /**
     * Same pattern as the mobile variant, but it asks for the Wi-Fi request instead.
     */
    internal fun getDataUsageForWifiBelowM(): UsageMapHolder = runBlocking(Dispatchers.Default) {
        return@runBlocking suspendCoroutine<UsageMapHolder> {
            dataRequest = NetPerformData.getInstance().requestDataUsageWifiPast30Days(WifiBelowMCallback(it, this@NetPerformDataModule))
        }
    }

    /**
     * Matching is exact and case-sensitive against the KEY_TIME_FRAME constants.
     */
    private fun getTimeFrameFromKey(key: String): NetPerformDataX.TimeFrame {
        return when (key) {
            KEY_TIME_FRAME_DAY -> NetPerformDataX.TimeFrame.DAY
            KEY_TIME_FRAME_WEEK -> NetPerformDataX.TimeFrame.WEEK
            KEY_TIME_FRAME_MONTH -> NetPerformDataX.TimeFrame.MONTH
            else -> throw IllegalArgumentException("$key not found in hashmap. Should be $KEY_TIME_FRAME_DAY, $KEY_TIME_FRAME_WEEK or $KEY_TIME_FRAME_MONTH")
        }
    }

    private fun isBelowM() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    /**
     * runBlocking keeps the bridge call blocked until both maps have been awaited and the promise
     * has been resolved.
     */
    private fun requestDataUsageForMonth(frame: NetPerformDataX.TimeFrame, promise: Promise) = runBlocking {
        if (isBelowM()) {
            val mobileOA: Deferred<UsageMapHolder> = async { getDataUsageForMobileBelowM() }
            val wifiO5A: Deferred<UsageMapHolder> = async { getDataUsageForWifiBelowM() }
            // Both results must be complete before merging, because a key may appear in only one
            // of the two maps.
            val map = convertMapsToUsageBucket(mobileOA.await().usageMap, wifiO5A.await().usageMap)
            promise.resolve(map)
        } else {
            requestDataUsageOverTime(frame, promise)
        }
    }

    /**
     * Each bucket becomes one bridge entry. The key is its start timestamp as a string, and the
     * value is the bucket serialized to a JSON string.
     */
    private fun convertMapsToUsageBucket(mobileMap: TreeMap<Long, Long>, wifiMap: TreeMap<Long, Long>): WritableMap {
        val list = convertMapsToUsageBucketList(mobileMap, wifiMap)
        return Arguments.createMap().apply {
            list.forEach {
                val jsonStr = toJson(it)
                putString(
                        it.startTs.toString(),
                        jsonStr
                )
            }
        }
    }

    /**
     * Merges the two maps by key, sorts the keys in ascending order and splits them into runs of 7
     * consecutive entries, whatever their spacing. For example, 10 daily keys (day 0 to day 9)
     * give one bucket from day 0 to day 6 and one starting at day 7.
     */
    private fun convertMapsToUsageBucketList(mobileMap: Map<Long, Long>, wifiMap: Map<Long, Long>): MutableList<UsageBucketJson> {
        val totalsPerWeek = mutableMapOf<Long, BucketTotals>()

        // Mobile entries are inserted first, so every mobile key starts with wifiBytes at 0.
        for ((key, bytes) in mobileMap) {
            val totals = BucketTotals().apply { mobileBytes = bytes }
            totalsPerWeek[key] = totals
        }

        for ((key, bytes) in wifiMap) {
            val totals = BucketTotals().apply { this.wifiBytes = bytes }
            // For a key already present, the Wi-Fi bytes are set on the existing totals. For a new
            // key, the fresh totals with mobileBytes at 0 are stored.
            if (totalsPerWeek.containsKey(key)) totalsPerWeek[key]?.withWifiBytes(bytes) else totalsPerWeek[key] = totals
        }

        // EntryKeyComparator orders the entries by timestamp. partialWindows keeps a final run
        // shorter than 7 instead of dropping it.
        val groupedByWeek = totalsPerWeek.entries.sortedWith(EntryKeyComparator()).windowed(7, 7, partialWindows = true)
        totalsPerWeek.clear() // flush helper map
        val lastIndex = groupedByWeek.size - 1
        val list = mutableListOf<UsageBucketJson>()
        for (i in 0..lastIndex) {
            val listT = groupedByWeek[i]

            // The bytes of every entry in the run are summed into one Wi-Fi total and one mobile
            // total per bucket.
            val totalWifi = listT.map { it.value.wifiBytes }.sum()
            val totalMobile = listT.map { it.value.mobileBytes }.sum()

            // A bucket starts at its first key. Full runs end at their last key, not at the end of
            // that day.
            val start = listT[0].key
            val lastTimestamp = listT[listT.size - 1].key
            // In the 10-day example, the last run starts at day 7 and its last key is day 9. start
            // plus 6 days (518,400,000 ms) gives day 13, which is later, so the bucket ends at day
            // 13.
            val end = if (i == lastIndex) {
                val todayEnd = start + TimeUnit.MILLISECONDS.convert((7 - 1).toLong(), TimeUnit.DAYS) // last day of the 7-day window starting at start
                if (todayEnd > lastTimestamp) todayEnd else lastTimestamp // a partial last window still ends at its full week end
            } else {
                lastTimestamp
            }

            // The merged totals carry no rx/tx split, so this constructor sets both of those to 0.
            val usageBucketJson = UsageBucketJson(start, end, totalWifi, totalMobile)
            list.add(usageBucketJson)
        }
        return list
    }

    /**
     * Requests data usage using sdk 23+ NetPerformDataX api
     */
    @RequiresApi(23)
    private fun requestDataUsageOverTime(frame: NetPerformDataX.TimeFrame, promise: Promise) {
        // The callback resolves the promise with the bucket map but never touches dataRequest.
        netPerformDataX?.requestDataUsageOverTime(frame, UsageBucketCallback(promise, this))
    }

    /**
     * A null or empty package list sends the unfiltered request. Otherwise only the listed
     * packages are queried.
     */
    @RequiresApi(23)
    private fun requestTopApps(span: TimeSpan, promise: Promise, packageNamesL: List<String>? = null) {
        val callback = TopAppsCallback(promise, this)
        if (packageNamesL == null || packageNamesL.isEmpty()) {
            netPerformDataX?.requestTopApps(span, callback)
        } else {
            netPerformDataX?.requestTopAppsFiltered(span, packageNamesL, callback)
        }
    }

    internal fun toJson(o: Any): String = Gson().toJson(o)

    //region DATA MODELS
    internal class BucketTotals {
        // Both counters start at 0, so a key found in only one map reports 0 for the other
        // network.
        var mobileBytes = 0L; var wifiBytes = 0L
        // Replaces wifiBytes instead of adding to it, which works because each key occurs at most
        // once in the Wi-Fi map.
        fun withWifiBytes(bytes: Long): BucketTotals = this.apply { wifiBytes = bytes }
    }

    /**
     * The private no-arg constructor is reached only through the two public constructors, and both
     * assign the lateinit usage fields before returning.
     */
    internal class UsageBucketJson private constructor() {
        @SerializedName("startTs") var startTs: Long = 0L
        @SerializedName("endTs") var endTs: Long = 0L
        @SerializedName("wifiUsage") lateinit var wifiUsage: TrafficUsage
        @SerializedName("mobileUsage") lateinit var mobileUsage: TrafficUsage

        /**
         * Copies the SDK bucket, keeping its rx/tx breakdown for both networks.
         */
        constructor(usageBucket: UsageBucket) : this() {
            this.startTs = usageBucket.startTs
            this.endTs = usageBucket.endTs
            this.mobileUsage = TrafficUsage(usageBucket.mobileUsage)
            this.wifiUsage = TrafficUsage(usageBucket.wifiUsage)
        }
        constructor(start: Long, end: Long, wifiBytesTotal: Long, mobileBytesTotal: Long) : this() {
            this.startTs = start
            this.endTs = end
            this.wifiUsage = TrafficUsage(wifiBytesTotal)
            this.mobileUsage = TrafficUsage(mobileBytesTotal)
        }
    }

    internal class TrafficUsage private constructor() {
        @SerializedName("totalBytes") var totalBytes = 0L
        @SerializedName("rxBytes") var rxBytes = 0L
        @SerializedName("txBytes") var txBytes = 0L

        constructor(dataUsage: DataUsage): this() {
            this.rxBytes = dataUsage.rxBytes
            this.txBytes = dataUsage.txBytes
            this.totalBytes = dataUsage.totalBytes
        }

        /**
         * Used where only a total is known, so rx and tx are reported as 0.
         */
        constructor(bytesTotal: Long): this() {
            this.totalBytes = bytesTotal
            this.rxBytes = 0
            this.txBytes = 0
        }
    }

    /**
     * Defines the JSON shape of each element in the array that TopAppsCallback returns. The fields
     * are private but are still read through Gson reflection.
     */
    private class TopAppEntry(topApp: TopApp) {
        @SerializedName("percentage") private val percentage: Int = topApp.percentage
        @SerializedName("appDetails") private val appDetails = AppInfo(topApp.appDetails)
        @SerializedName("wifiUsage") private val wifiUsage = TrafficUsage(topApp.wifiUsage)
        @SerializedName("mobileUsage") private val mobileUsage = TrafficUsage(topApp.mobileUsage)
    }

    /**
     * appName and packageName may be null and are passed through as such.
     */
    private class AppInfo(appDetails: AppDetails) {
        @SerializedName("appName") private val appName: String? = appDetails.appName
        @SerializedName("packageName") private val packageName: String? = appDetails.packageName
        @SerializedName("uid") private val uid: Int = appDetails.uid
    }

    /**
     * Wraps the SDK's TreeMap so it can be the result type of the suspended request.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal class UsageMapHolder(val usageMap: TreeMap<Long, Long>)
    //endregion

    //region CALLBACKS
    private class MobileBelowMCallback(
            private val cont: Continuation<UsageMapHolder>,
            private val module: NetPerformDataModule
    ) : RequestFinishedListener {
        /**
         * Resumes the blocked getDataUsageForMobileBelowM with the SDK map, then releases the
         * stored handle.
         */
        override fun onRequestFinished(map: TreeMap<Long, Long>) {
            cont.resume(UsageMapHolder(map))
            module.dataRequest = null
        }
    }

    private class WifiBelowMCallback(
            private val cont: Continuation<UsageMapHolder>,
            private val module: NetPerformDataModule
    ) : RequestFinishedListener {
        /**
         * Resumes the blocked Wi-Fi request in the same way.
         */
        override fun onRequestFinished(map: TreeMap<Long, Long>) {
            cont.resume(UsageMapHolder(map))
            module.dataRequest = null
        }
    }

    /**
     * The cast is unchecked, so this comparator works only on map entries with Long keys. It sorts
     * them by key in ascending order.
     */
    private class EntryKeyComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int = compareValues(
                (o as MutableMap.MutableEntry<Long, BucketTotals>).key,
                (o1 as MutableMap.MutableEntry<Long, BucketTotals>).key
        )
    }

    /**
     * On success each value becomes a double in the bridge map. On failure the promise is rejected
     * with the error enum's name. Both paths clear dataRequest.
     */
    private class TopTenWifiCallback(private val promise: Promise, private val module: NetPerformDataModule) : DataCallback2 {
        override fun onSuccess(v: LinkedHashMap<String, Double>) {
            val map = Arguments.createMap().apply { v.forEach { (key, value) -> putDouble(key, value) } }
            promise.resolve(map)
            module.dataRequest = null
        }

        override fun onFailure(error: NetPerformData.UsageStatsError) {
            promise.reject(PROMISE_REJECT_ERROR_KEY, error.name)
            module.dataRequest = null
        }
    }

    /**
     * Behaves the same as TopTenWifiCallback, but serves the mobile top-ten request.
     */
    private class TopTenMobileCallback(private val promise: Promise, private val module: NetPerformDataModule) : DataCallback2 {
        override fun onSuccess(v: LinkedHashMap<String, Double>) {
            val map = Arguments.createMap().apply { v.forEach { (key, value) -> putDouble(key, value) } }
            promise.resolve(map)
            module.dataRequest = null
        }

        override fun onFailure(error: NetPerformData.UsageStatsError) {
            promise.reject(PROMISE_REJECT_ERROR_KEY, error.name)
            module.dataRequest = null
        }
    }

    /**
     * Each TopApp becomes a JSON string, so JS receives an array of strings to parse. This
     * callback does not clear dataRequest.
     */
    private class TopAppsCallback(private val promise: Promise, private val module: NetPerformDataModule) : NetPerformDataX.AppRequestCallback {
        override fun onComplete(result: List<TopApp>) {
            val entries = result.map { topApp -> module.toJson(TopAppEntry(topApp)) }
            val array = Arguments.fromList(entries)
            promise.resolve(array)
        }

        /**
         * The SDK's error string becomes the rejection message under the shared error code.
         */
        override fun onError(error: String) = promise.reject(PROMISE_REJECT_ERROR_KEY, error)
    }

    private class UsageBucketCallback(private val promise: Promise, private val module: NetPerformDataModule) : NetPerformDataX.DataRequestCallback {
        override fun onComplete(result: Map<Long, UsageBucket>) {
            // Timestamps are turned into string keys because bridge map keys must be strings. Each
            // bucket is serialized to a JSON string.
            val usageMap = result.map { (timeStamp, bucket) ->  timeStamp.toString() to module.toJson(UsageBucketJson(bucket)) }.toMap()
            promise.resolve(Arguments.makeNativeMap(usageMap))
        }

        override fun onError(error: String) = promise.reject(PROMISE_REJECT_ERROR_KEY, error)
    }
    //endregion
}
