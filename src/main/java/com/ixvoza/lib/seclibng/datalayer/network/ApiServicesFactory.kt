/*
 * Builds a Retrofit ApiServices with Gson bodies, choosing the base URL from EventFlushHelper's
 * endpoint name.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.comms.EventFlushHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiServicesFactory {
    /**
     * The default is evaluated per call, so the endpoint name is read at creation time.
     */
    fun createApiServices(baseURL:String = resolveBaseUrl()): ApiServices {
        return createRetrofit(baseURL).create(ApiServices::class.java)
    }



    private fun resolveBaseUrl(): String {
        // Case is ignored, so "ENVIRONMENT_GCP_PRE" picks gcpsmapi-pre; unmatched names fall to
        // events.
        return if (EventFlushHelper.getEndPointUrl().equals("environment_pre", ignoreCase = true)) {
            "https://events-pre.example/"
        } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_test", ignoreCase = true)) {
            "https://gcpsmapi-test.example/"
        } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_pre", ignoreCase = true)) {
            "https://gcpsmapi-pre.example/"
        } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_prod", ignoreCase = true)) {
            "https://gcpsmapi.example/"
        } else {
            "https://events.example/"
        }
    }

    private fun createRetrofit(baseURL:String): Retrofit {
        // Retrofit requires base URL paths to end in a slash, as every URL above does.
        return Retrofit.Builder()
            .baseUrl(baseURL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
