/*
 * Sends a crash model supplied by the caller to the same submit URL that SubmitCrashes uses. It
 * never touches any stored crashes and ignores whether the upload succeeded.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import com.ixvoza.lib.seclibng.comms.CommsGuard
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import com.ixvoza.lib.seclibng.datalayer.network.ApiRequestLoaderImpl
import com.ixvoza.lib.seclibng.datalayer.network.ApiServicesFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SubmitExceptions(context: Context) : (String, CrashModel?) -> Unit {

    private val networkClient = ApiRequestLoaderImpl(ApiServicesFactory.createApiServices())
    val submitUrl = CommsGuard.resolveUrl(context, "http://a42.ixvoza.com/rels/sec/submit-crash", null)

    fun submit(packageName: String, crashModel: CrashModel?) {
        CoroutineScope(Dispatchers.Main).launch {
            // A null model still launches the coroutine but sends nothing. The result of
            // submitCrash is discarded, so a failed upload is not retried here.
            crashModel?.let {
                networkClient.submitCrash(submitUrl, packageName, crashModel)
            }
        }
    }

    override fun invoke(packageName: String, crashModel: CrashModel?) {
        submit(packageName, crashModel)
    }
}
