/*
 * Groups event, device and application details of a crash report under matching JSON keys; each
 * part may stay null.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("event")
    @Expose
    var event: CrashEvent? = null,

    @SerializedName("device")
    @Expose
    var device: Device? = null,

    @SerializedName("application")
    @Expose
    var application: ApplicationDetails? = null
)
