/*
 * Maps an exception's name and codeName onto the name and code_name JSON keys of a crash report.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ExceptionDetails(
    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("code_name")
    @Expose
    var codeName: String? = null
)
