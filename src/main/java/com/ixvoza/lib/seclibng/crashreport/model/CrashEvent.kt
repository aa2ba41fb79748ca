/*
 * Gson model for one crash event. isFatal and timestamp are non-null, so they always reach the
 * JSON, as false and 0 when unset.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CrashEvent(

    @SerializedName("id")
    @Expose
    var id: String? = null,

    @SerializedName("is_fatal")
    @Expose
    var isFatal: Boolean = false,

    @SerializedName("timestamp")
    @Expose
    var timestamp: Long = 0L
)
