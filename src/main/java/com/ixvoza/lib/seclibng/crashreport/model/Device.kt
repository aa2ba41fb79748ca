/*
 * Holds the device facts of a crash report as a Gson-mapped model, each property tied to a
 * snake_case JSON key by @SerializedName; Metadata carries it under its device key.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable with a default, so an empty instance can be built and filled later;
 * storageTotal and wifiState default to 0 and false and are never null, while the rest stay null
 * until set.
 */
data class Device(
    @SerializedName("model")
    @Expose
    var model: String? = null,

    @SerializedName("machine")
    @Expose
    var machine: String? = null,

    @SerializedName("cpu")
    @Expose
    var cPU: String? = null,

    @SerializedName("os_build_version")
    @Expose
    var oSBuildVersion: String? = null,

    @SerializedName("os_display_version")
    @Expose
    var oSDisplayVersion: String? = null,

    @SerializedName("platform")
    @Expose
    var platform: String? = null,

    @SerializedName("locale")
    @Expose
    var locale: String? = null,

    @SerializedName("memory_total")
    @Expose
    var memoryTotal: Long? = null,

    @SerializedName("memory_used")
    @Expose
    var memoryUsed: Long? = null,

    @SerializedName("orientation")
    @Expose
    var orientation: String? = null,

    @SerializedName("screen_size")
    @Expose
    var screenSize: String? = null,

    @SerializedName("storage_total")
    @Expose
    var storageTotal: Long = 0L,

    @SerializedName("storage_used")
    @Expose
    var storageUsed: Long? = null,

    @SerializedName("wifi_state")
    @Expose
    var wifiState: Boolean = false,

    @SerializedName("wifi_ssid")
    @Expose
    var wifiSSID: String? = null
)
