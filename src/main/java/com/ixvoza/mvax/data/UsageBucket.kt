/*
 * Combines a mobile bucket and an optional Wi-Fi bucket into one usage record whose time range
 * comes only from the mobile bucket.
 */
package com.ixvoza.mvax.data

import app.datausage.model.DataBucket
import androidx.annotation.Keep

@Keep
class UsageBucket(mobile: DataBucket, wifi: DataBucket?) {
    val startTs: Long
    val endTs: Long
    val mobileUsage: DataUsage
    val wifiUsage: DataUsage

    override fun toString(): String {
        return "UsageBucket(startTs=$startTs, endTs=$endTs, mobileUsage=$mobileUsage, wifiUsage=$wifiUsage)"
    }

    init {
        startTs = mobile.startTs
        endTs = mobile.endTs
        mobileUsage = DataUsage(mobile.rxBytes, mobile.txBytes)
        // A null Wi-Fi bucket yields zero usage.
        wifiUsage = wifi?.let { DataUsage.fromBucket(it) } ?: DataUsage(0, 0)
    }
}
