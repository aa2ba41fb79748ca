/*
 * Gson model for one thread in a crash report. It flags whether the thread is the main or the
 * crashed one and carries its stack frames.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * crashed, name and stack are val, but Gson still fills them by reflection when parsing.
 */
data class CrashThread(
    @SerializedName("id")
    @Expose
    var id: String? = null,
    @SerializedName("main")
    @Expose
    var main: Boolean? = null,
    @SerializedName("crashed")
    @Expose
    val crashed: Boolean? = null,
    @SerializedName("name")
    @Expose
    val name: String? = null,
    @SerializedName("stack")
    @Expose
    val stack: List<ThreadStackTrace>? = null,
)
