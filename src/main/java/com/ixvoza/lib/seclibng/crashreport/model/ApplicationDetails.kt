/*
 * Describes the app and its runtime state for a crash payload. It is a Gson model whose
 * SerializedName annotations map each property to a snake_case JSON key.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Gson can build an instance without a
 * constructor call. A default Gson instance also leaves unset fields out of the JSON. Expose only
 * matters if Gson is configured to exclude fields that lack it.
 */
data class ApplicationDetails(
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("bundle_id")
    @Expose
    var bundleID: String? = null,
    @SerializedName("custom_bundle_id")
    @Expose
    var customBundleID: String? = null,
    @SerializedName("build_version")
    @Expose
    var buildVersion: String? = null,
    @SerializedName("display_version")
    @Expose
    var displayVersion: String? = null,
    @SerializedName("extension_id")
    @Expose
    var extensionID: String? = null,
    @SerializedName("app_status")
    @Expose
    var appStatus: String? = null,
    @SerializedName("battery_state")
    @Expose
    var batteryState: String? = null,
    @SerializedName("carrier")
    @Expose
    var carrier: String? = null,
    @SerializedName("orientation")
    @Expose
    var orientation: String? = null,
    @SerializedName("current_view")
    @Expose
    var currentView: String? = null,
    @SerializedName("sdk_version")
    @Expose
    var sDKVersion: String? = null,
    @SerializedName("install_id")
    @Expose
    var installID: String? = null,
    @SerializedName("user_id")
    @Expose
    var userID: String? = null,
    @SerializedName("session_id")
    @Expose
    var sessionID: String? = null
)
