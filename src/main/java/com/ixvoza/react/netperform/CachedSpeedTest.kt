/*
 * Stores one speed test result as mutable fields that Gson maps by the name in each SerializedName
 * annotation and that Java serialization can also write.
 */
package com.ixvoza.react.netperform

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists and an empty record holds
 * zeros, false and empty strings.
 */
data class CachedSpeedTest(
    @SerializedName("ulThroughput") var ulThroughput: Int = 0,
    @SerializedName("dlThroughput") var dlThroughput: Int = 0,
    @SerializedName("icmpResult") var icmpResult: Double = 0.0,
    @SerializedName("httpPing") var httpPing: Double = 0.0,
    @SerializedName("timeStamp") var timeStamp: Long = 0L,
    @SerializedName("networkType") var networkType: String = "",
    @SerializedName("subNetworkType") var subNetworkType: Int = 0,
    @SerializedName("minPing") var minPing: Double = 0.0,
    @SerializedName("hasLocation") var hasLocation: Boolean = false,
    @SerializedName("latitude") var latitude: Double = 0.0,
    @SerializedName("longitude") var longitude: Double = 0.0,
    @SerializedName("websiteLoadingTimeSeconds") var websiteLoadingTimeSeconds: Double = 0.0,
    @SerializedName("throughputCalculationMethod") var throughputCalculationMethod: String = "",
    @SerializedName("networkProvider") var networkProvider: String = ""
): Serializable
