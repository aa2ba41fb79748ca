/*
 * Handles the asynchronous result of fetching the dynamic UDL list. A failure is only logged. A
 * response with a body is loaded into the tracker and saved to app storage with its version. The
 * tracker's UDL data is then replaced with a map keyed by action.
 */
package com.ixvoza.mCare.analytics

import android.app.Application
import com.google.gson.JsonArray
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UdlDownloadCallback(private val udlPath:String, private val application: Application,
                          private val version:Int)
    : Callback<JsonArray> {

    override fun onFailure(call: Call<JsonArray>, t: Throwable) {
        AppLogger.logErrorWithThrowable(LogCategory.ANALYTCS, "Could not download new tealium udl entries from. ", t)
    }

    override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
        AppLogger.logInfo(LogCategory.ANALYTCS, "Received new tealium udl entries from $udlPath")
        // The tracker is looked up from Koin when each response arrives rather than held by the
        // callback.
        val tracker:AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

        // A missing body, as Retrofit returns for unsuccessful responses, skips loading, saving
        // and replacing entirely.
        response.body()?.apply {
            tracker.loadUdlData(this)

            TealiumUdlLoader.saveUdl(application.applicationContext, this, version)
            // saveUdl has just stored the version, so this check sees it. Version 1 or lower
            // switches to the bundled resource, while 2 or higher reads back the file just
            // written.
            if (TealiumUdlLoader.isInitialVersion(application)) {
                val bundleData = TealiumUdlLoader.loadBundledUdl(application)
                tracker.setUdlData(bundleData)
            }
            else {
                val parsed = TealiumUdlLoader.loadSavedUdl(application)
                tracker.setUdlData(parsed)
            }
        }
    }
}
