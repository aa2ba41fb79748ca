/*
 * The top-level crash payload that the submit classes send. It nests metadata, exception details
 * and the list of thread snapshots under their JSON keys.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CrashModel(

    @SerializedName("metadata")
    @Expose
    var metadata: Metadata? = null,

    @SerializedName("exception")
    @Expose
    var exception: ExceptionDetails? = null,

    @SerializedName("threads")
    @Expose
    var threads: List<CrashThread>? = null,
)
