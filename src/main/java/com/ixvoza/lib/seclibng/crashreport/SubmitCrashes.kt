/*
 * Uploads the crash report stored in ConfigManager and empties that store only after the upload
 * reports success, so a failed send leaves the report in place for a later attempt. Because it is
 * a (String) -> Unit, an instance can be passed around as a plain callback.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import com.ixvoza.lib.seclibng.ConfigManager
import com.ixvoza.lib.seclibng.comms.CommsGuard
import com.ixvoza.lib.seclibng.datalayer.network.ApiRequestLoaderImpl
import com.ixvoza.lib.seclibng.datalayer.network.ApiServicesFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubmitCrashes(context: Context) : (String) -> Unit {

    private val database = ConfigManager.getInstance(context)
    private val networkClient = ApiRequestLoaderImpl(ApiServicesFactory.createApiServices())
    val submitUrl: String?

    init {
        // The URL is resolved once, at construction. Every submit from this instance reuses it,
        // and it may be null.
        submitUrl = CommsGuard.resolveUrl(context, "http://a42.ixvoza.com/rels/sec/submit-crash", null)
    }

    fun submit(packageName: String) {
        val crashModel = database.crashModel
        CoroutineScope(Dispatchers.Main).launch() {
            // The model was read before the launch, so an empty store ends the coroutine without
            // making any request.
            crashModel ?: return@launch
            val isSuccess = networkClient.submitCrash(submitUrl, packageName, crashModel)
            if (isSuccess) {
                withContext(Dispatchers.IO) {
                    database.clearCrashes()
                }
            }
        }
    }

    override fun invoke(packageName: String) {
        submit(packageName)
    }
}
