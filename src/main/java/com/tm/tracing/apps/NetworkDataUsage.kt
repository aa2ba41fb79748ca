/*
 * Reads per-app network traffic for a time window from the platform network stats service, either
 * for wifi or for a mobile subscriber, and copies each platform bucket into a UsageBucket2 that
 * can write itself into a Message2. The summary queries (querySummary) yield buckets flagged
 * synthetic, which getWifiSummary and getMobileSummary fold into one bucket per uid through
 * aggregateBuckets. The detail queries (queryDetails) yield unflagged buckets. All four query
 * helpers share one companion flag: after any of them hits a SecurityException, every later query
 * returns null, and so an empty list, without calling the service. Each returned NetworkStats is
 * closed by `use` once its buckets are copied out.
 */
package com.tm.tracing.apps

import android.annotation.SuppressLint
import android.app.usage.NetworkStats
import android.net.ConnectivityManager
import androidx.annotation.RequiresApi
import com.tm.message.Message2
import com.tm.message.MessageListener
import com.lanberio.runtime.DeviceRuntime
import com.tm.util.ErrorLogger
import com.tm.util.runIfMinSdk
import com.ixvoza.netperform.NetPerformContext
import java.util.Objects

/**
 * Provides data usage statistics for mobile and wifi for different apps.
 */
@RequiresApi(api = 23)
class NetworkDataUsage {

    /**
     * Any exception while reading or copying buckets is logged and turned into an empty list, so
     * callers never see a failure. Only a denied or failed query yields null, which also becomes
     * an empty list.
     */
    fun queryWifiBuckets(startTime: Long, endTime: Long) = try {
        // `use` closes the NetworkStats even if copying throws, before the outer catch runs.
        queryWifiStatsChecked(startTime, endTime).let { bucket ->
            bucket?.use { toSyntheticBuckets(it) }
                    ?: emptyList()
        }
    } catch (e: Exception) {
        ErrorLogger.warn("DataUsageAndroid", e)
        emptyList()
    }

    fun queryMobileBuckets(startTime: Long, endTime: Long, subscriberId: String) = try {
        queryMobileStatsChecked(startTime, endTime, subscriberId).let { bucket ->
            bucket?.use { toSyntheticBuckets(bucket) }
                    ?: emptyList()
        }
    } catch (e: Exception) {
        ErrorLogger.warn("DataUsageAndroid", e)
        emptyList()
    }


    /**
     * Returns one bucket per uid, with the byte counts summed over that uid's summary buckets.
     */
    fun getWifiSummary(startTime: Long, endTime: Long) = aggregateBuckets(queryWifiBuckets(startTime, endTime))

    fun getMobileSummary(startTime: Long, endTime: Long, subscriberId: String) = aggregateBuckets(queryMobileBuckets(startTime, endTime, subscriberId))

    /**
     * Unlike queryWifiBuckets there is no try here, so an exception while iterating the buckets
     * reaches the caller. A null query result still maps to an empty list.
     */
    fun getWifiBuckets(startTime: Long, endTime: Long) = queryWifiStats(startTime, endTime).use {
            mapBuckets(it)
    }

    fun getMobileBuckets(startTime: Long, endTime: Long, subscriberId: String?) = queryMobileStats(startTime, endTime, subscriberId).use {
            mapBuckets(it)
    }

    /**
     * A default of -1 for uid and times marks a value that was not set. Roaming and state stay 0
     * unless copied from a platform bucket.
     */
    open class UsageBucket2(val uid: Int = -1, val startTime: Long = -1, val endTime: Long = -1, val rxBytes: Long = 0L, val txBytes: Long = 0L,
                            val roaming: Int = 0, val state: Int = 0, val synthetic: Boolean = false) : MessageListener {


        override fun handleMessage(message: Message2) {
            message.putLong("rx", rxBytes).putLong("tx", txBytes).putTime("startTs", startTime).putTime("endTs", endTime)
                    .putInt("roaming", roaming).putInt("state", state).putBoolean("synthetic", synthetic)
        }

        /**
         * The synthetic flag is left out of equality and hashCode, so a synthetic bucket and a
         * detail bucket with the same numbers compare equal and hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as UsageBucket2
            return rxBytes == that.rxBytes && txBytes == that.txBytes && uid == that.uid && startTime == that.startTime && endTime == that.endTime && roaming == that.roaming &&
                    state == that.state
        }

        override fun hashCode(): Int {
            return Objects.hash(rxBytes, txBytes, uid, startTime, endTime, roaming, state)
        }

        companion object UsageBucketFactory {

            @SuppressLint("WrongConstant", "NewApi")
            @RequiresApi(api = 23)
            fun fromBucket(bucket: NetworkStats.Bucket): UsageBucket2 {
                // Bucket.getRoaming and getState exist only from API 24, so they are read through
                // runIfMinSdk with 0 as the other value.
                return UsageBucket2(
                        rxBytes = bucket.rxBytes,
                        txBytes = bucket.txBytes,
                        uid = bucket.uid,
                        startTime = bucket.startTimeStamp,
                        endTime = bucket.endTimeStamp,
                        roaming = runIfMinSdk(24, 0) { bucket.roaming },
                        state = runIfMinSdk(24, 0) { bucket.state })
            }

            @SuppressLint("WrongConstant", "NewApi")
            @RequiresApi(api = 23)
            fun fromSyntheticBucket(bucket: NetworkStats.Bucket): UsageBucket2 {
                // Builds the same bucket as fromBucket but marks it synthetic, to show that it
                // came from a summary query.
                return UsageBucket2(
                        rxBytes = bucket.rxBytes,
                        txBytes = bucket.txBytes,
                        uid = bucket.uid,
                        startTime = bucket.startTimeStamp,
                        endTime = bucket.endTimeStamp,
                        roaming = runIfMinSdk(24, 0) { bucket.roaming },
                        state = runIfMinSdk(24, 0) { bucket.state },
                        synthetic = true)
            }
        }
    }

    /**
     * Roaming, state and synthetic keep their defaults here, and the message written below holds
     * only the byte counts, the times and the display flag.
     */
    class DisplayOnUsageBucket(uid: Int, startTime: Long, endTime: Long, rxBytes: Long, txBytes: Long, private val displayOn: Boolean)
        : UsageBucket2(uid, startTime, endTime, rxBytes, txBytes) {

        override fun handleMessage(message: Message2) {
            message.putLong("rx", this.rxBytes).putLong("tx", this.txBytes).putTime("startTs", startTime).putTime("endTs", endTime).putBoolean("displayOn", this.displayOn)
        }

    }

    companion object DataUsageQuery {
        /**
         * Shared by every query in the process. Nothing in this class sets it back to false, so
         * after one SecurityException no further query reaches the service.
         */
        private var permissionDenied: Boolean = false

        private fun queryWifiStats(startTime: Long, endTime: Long): NetworkStats? {
            if (permissionDenied) {
                return null
            }
            val summaryManager = DeviceRuntime.getNetworkStatsProvider()
            try {
                // An empty subscriber id is passed for wifi because that network type has no
                // subscriber.
                return summaryManager.queryDetails(ConnectivityManager.TYPE_WIFI, "", startTime, endTime)
            } catch (e: SecurityException) {
                // access was refused, skip all further queries
                permissionDenied = true
            } catch (e: Exception) {
                // Other failures are only logged, so a later call tries the query again.
                ErrorLogger.warn("DataUsageAndroid", e)
            }

            return null
        }

        private fun queryMobileStats(startTime: Long, endTime: Long, subscriberId: String?): NetworkStats? {
            if (permissionDenied) {
                return null
            }
            val summaryManager = DeviceRuntime.getNetworkStatsProvider()
            try {
                return summaryManager.queryDetails(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime)
            } catch (e: SecurityException) {
                permissionDenied = true
            } catch (e: Exception) {
                ErrorLogger.warn("DataUsageAndroid", e)
            }

            return null
        }

        private fun toSyntheticBuckets(stats: NetworkStats?): List<UsageBucket2> = mapBuckets(stats) { UsageBucket2.fromSyntheticBucket(it) }

        /**
         * The platform fills one reused Bucket on each step, so the mapper must copy its values
         * out. Both factories do this by building a new UsageBucket2. A null stats object yields
         * an empty list.
         */
        private fun mapBuckets(stats: NetworkStats?, mapper: (NetworkStats.Bucket) -> UsageBucket2 = { UsageBucket2.fromBucket(it) }): List<UsageBucket2> {
            stats ?: return emptyList()

            val list: MutableList<UsageBucket2> = ArrayList(64)
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                val usageBucket = mapper(bucket)
                list.add(usageBucket)
            }
            return list
        }

        private fun queryWifiStatsChecked(startTime: Long, endTime: Long): NetworkStats? {
            if (permissionDenied) {
                return null
            }
            val summaryManager = DeviceRuntime.getNetworkStatsProvider()
            try {
                // Summary buckets span the whole requested interval instead of time slices, and
                // can hold several buckets for one uid, for example one per state.
                return summaryManager.querySummary(ConnectivityManager.TYPE_WIFI, "", startTime, endTime)
            } catch (e: SecurityException) {
                permissionDenied = true
            } catch (e: Exception) {
                ErrorLogger.warn("DataUsageAndroid", e)
                // Unlike the detail queries, a failed summary query is also reported to
                // NetPerformContext.
                NetPerformContext.logException(e)
            }

            return null
        }

        private fun queryMobileStatsChecked(startTime: Long, endTime: Long, subscriberId: String): NetworkStats? {
            if (permissionDenied) {
                return null
            }
            val summaryManager = DeviceRuntime.getNetworkStatsProvider()
            try {
                return summaryManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime)
            } catch (e: SecurityException) {
                permissionDenied = true
            } catch (e: Exception) {
                ErrorLogger.warn("DataUsageAndroid", e)
                NetPerformContext.logException(e)
            }

            return null
        }


        /**
         * Groups by uid in order of first appearance. For example, uid 1000 with buckets (rx 10,
         * tx 5) and (rx 20, tx 0) becomes one bucket with rx 30 and tx 5. Its times come from the
         * first bucket, roaming and state are set to -1 because they may differ between the merged
         * buckets, and it is synthetic if any input bucket was.
         */
        fun aggregateBuckets(buckets: List<UsageBucket2>): List<UsageBucket2> {
            val onlyStats = buckets.groupBy { it.uid }
                    .filter { it.value.isNotEmpty() }
                    .map { (uid, buckets) ->
                        UsageBucket2(
                                uid = uid,
                                startTime = buckets.first().startTime,
                                endTime = buckets.first().endTime,
                                rxBytes = buckets.map { it.rxBytes }.sum(),
                                txBytes = buckets.map { it.txBytes }.sum(),
                                roaming = -1,
                                state = -1,
                                synthetic = buckets.any { it.synthetic })
                    }
            return onlyStats
        }
    }
}
