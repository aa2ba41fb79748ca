package com.ixvoza.lib.seclibng.datalayer.network

import android.util.Log
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel

class ApiRequestLoaderImpl (private val apiServices: ApiServices) {
    // Function to submit crash data
    suspend fun submitCrash(crashApiKey:String?,  readValue:String?,c1: CrashModel?): Boolean {
        // A missing key sends nothing, yet still reports success.
        if (crashApiKey == null) {
            return true
        } else {
            // A thrown exception or an HTTP error response returns false; the response is logged.
            try {
               // The key is sent as the request URL, resolved against the base URL.
               val  res = apiServices.submitCrash(
                    c1,
                    "android:${readValue}",
                    crashApiKey
                )
                Log.i("response", "submitCrash: ${res.body()}")
                if (!res.isSuccessful) {
                    return false
                }

            } catch (ex: Exception) {
                Log.i("response", "submitCrash: ${ex.message}")
                return false

            }
            return true
        }
    }
}
