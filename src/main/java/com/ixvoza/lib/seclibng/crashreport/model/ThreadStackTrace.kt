/*
 * One thread stack frame in a crash report, mapped to JSON by Gson.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields are read-only, nullable and lack defaults, so every one must be passed, even as null.
 */
data class ThreadStackTrace(

    @SerializedName("index")
    @Expose
    val index: Int?,

    @SerializedName("crashed")
    @Expose
    val crashed: Boolean?,

    @SerializedName("symbol")
    @Expose
    val symbol: String?,

    @SerializedName("address")
    @Expose
    val address: String?,

    @SerializedName("offset")
    @Expose
    val offset: Int?,

    @SerializedName("library")
    @Expose
    val library: String?,

    )
