/*
 * Builds a version 2 'AppUsage' message holding two per-app usage queries, mobile (type 0, with a
 * subscription id) and Wi-Fi (type 1). Callers set each period and its buckets through the
 * chainable withMobileUsage and withWifiUsage, then call toMessage. A query whose setter was never
 * called is still written, with times 0 and no buckets. In each query, buckets are grouped by uid
 * and paired with installed packages of those uids plus three fixed uid entries.
 */
package com.tm.tracing.apps

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import com.lanberio.runtime.DeviceRuntime
import com.tm.message.Message2
import com.tm.tracing.apps.NetworkDataUsage.UsageBucket2
import com.tm.monitoring.MonitorManager
import com.tm.tracing.packages.PackageSnapshot
import com.tm.util.ErrorLogger

@SuppressLint("UseSparseArrays")
class AppUsageWriter {

    private class AppInfo(
        val uid: Int,
        val appName: String,
        val packageName: String
    ) {
        companion object {
            fun fromPackage(packageInfo: PackageSnapshot) =
                AppInfo(packageInfo.uid, lookupAppName(packageInfo), packageInfo.packageName)
        }
    }

    private var mobileStart = 0L
    private var mobileEnd = 0L
    private var subscriberId: String? = null
    private var mobileBuckets = emptyList<UsageBucket2>()

    private var wifiStart = 0L
    private var wifiEnd = 0L
    private var wifiBuckets = emptyList<UsageBucket2>()

    fun withMobileUsage(
        start: Long,
        end: Long,
        subscriberId: String,
        mobileUsageDetails: List<UsageBucket2>
    ) = apply {
        mobileStart = start
        mobileEnd = end
        this.subscriberId = subscriberId
        mobileBuckets = mobileUsageDetails
    }

    fun withWifiUsage(
        start: Long,
        end: Long,
        wifiUsageDetails: List<UsageBucket2>
    ) = apply {
        wifiStart = start
        wifiEnd = end
        wifiBuckets = wifiUsageDetails
    }

    fun toMessage() = Message2().putMessage(
        "AppUsage",
        Message2().putInt("version", 2).putMessage(
            "queries",
            Message2()
                .putMessage("query", mobileQuery(mobileStart, mobileEnd, subscriberId, mobileBuckets))
                .putMessage("query", wifiQuery(wifiStart, wifiEnd, wifiBuckets))
        )
    )

    companion object {
        private const val UID_TOTAL_TRAFFIC = 1
        private const val UID_REMOVED = -4
        private const val UID_TETHERING = -5

        // Any exception from the label lookup is logged and turns into an empty name, as does a
        // null snapshot.
        private fun lookupAppName(packageInfo: PackageSnapshot?): String {
            if (packageInfo == null) return ""
            var name = ""
            try {
                name = DeviceRuntime.getPackageInfoProvider().getPackageStats(packageInfo.packageName, PackageManager.GET_META_DATA).applicationLabel
            } catch (e: Exception) {
                ErrorLogger.warn("AppDataWriter", e)
            }
            return name
        }
    }

    private fun buildAppEntry(app: AppInfo, buckets: List<UsageBucket2>?): Message2 =
        Message2().putInt("uid", app.uid)
            .putString("name", app.appName)
            .putString("package", app.packageName)
            .putElements("buckets", "bucket", buckets)

    private fun buildAppsMessage(buckets: List<UsageBucket2>): Message2 =
        Message2().apply {
            // Bucket uids with no installed package that are not one of the three fixed uids are
            // left out. The fixed entries are always written, with their buckets if any. For a uid
            // in both maps the fixed entry wins, because the right-hand map of + overrides.
            val usageByUid = buckets.groupBy { it.uid }
            (installedAppEntries(usageByUid.keys) + systemAppEntries()).forEach { (uid, app) ->
                putMessage("app", buildAppEntry(app, usageByUid[uid]))
            }
        }

    /**
     * Names for the removed and tethering uids come from getNameForUid and serve as both name and
     * package.
     */
    private fun systemAppEntries(): Map<Int, AppInfo> {
        val up = DeviceRuntime.getPackageInfoProvider()
        return mapOf(
            UID_TOTAL_TRAFFIC to AppInfo(UID_TOTAL_TRAFFIC, "Total Traffic", "Total Traffic"),
            UID_REMOVED to AppInfo(UID_REMOVED, up.getNameForUid(UID_REMOVED), up.getNameForUid(UID_REMOVED)),
            UID_TETHERING to AppInfo(UID_TETHERING, up.getNameForUid(UID_TETHERING), up.getNameForUid(UID_TETHERING))
        )
    }

    /**
     * associateBy keeps the last package per uid, so several packages sharing a uid yield only one
     * app entry; e.g. two packages with uid 10050 give one element.
     */
    private fun installedAppEntries(uids: Set<Int>): Map<Int, AppInfo> =
        MonitorManager.getInstance().packageList
            .filter { uids.contains(it.uid) }
            .map { AppInfo.fromPackage(it) }
            .associateBy { it.uid }

    private fun mobileQuery(
        start: Long,
        end: Long,
        subscriptionId: String?,
        buckets: List<UsageBucket2>
    ): Message2 =
        Message2().putInt("type", 0)
            .putString("subscriptionId", subscriptionId)
            .putTime("startTs", start)
            .putTime("endTs", end)
            .putMessage("apps", buildAppsMessage(buckets))

    private fun wifiQuery(
        start: Long,
        end: Long,
        buckets: List<UsageBucket2>
    ): Message2 =
        Message2().putInt("type", 1)
            .putTime("startTs", start)
            .putTime("endTs", end)
            .putMessage("apps", buildAppsMessage(buckets))
}
