/*
 * Declares the Retrofit endpoint that posts a crash report as JSON.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiServices {


    @POST
    suspend fun submitCrash(
        @Body
        crashModel: CrashModel?,
        @Header("x-vf-trace-source")
        vfTraceSource:  String,
        @Url
        url: String,
        @Header("Content-Type")
        content: String = "application/json"
    ): Response<Void>

}
