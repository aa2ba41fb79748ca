/*
 * Routes an incoming link intent either as a direct app link or as a short link that a backend
 * request must resolve first, and publishes the final link or an error as one-shot events.
 * handleIntent picks the path by scheme and host. Both paths pass through storeCampaignParams,
 * which reports campaign query parameters to analytics before the link is posted. A link is
 * forwarded only for a logged-in session, except a direct link that carries a tokenId. The short
 * link host is read from configuration through a property delegate each time it is needed.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.requests.DeeplinkRequest
import com.ixvoza.mCare.model.responses.DeepLinkResponse
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import kotlin.reflect.KProperty

class DeepLinkViewModel(
        application: Application,
        configurations: ConfigSource,
        private val udlService: AnalyticsTracker2) : AndroidViewModel(application) {

    companion object {
        // Link query parameters (lower case) and the analytics campaign keys they are reported as
        private val campaignParamNames = mapOf(
                "c_id".toLowerCase() to "campaign_id",
                "c_name".toLowerCase() to "campaign_name",
                "c_source".toLowerCase() to "campaign_source",
                "c_medium".toLowerCase() to "campaign_medium",
                "c_content".toLowerCase() to "campaign_content",
                "c_term".toLowerCase() to "campaign_term",
                "c_phase".toLowerCase() to "campaign_journey_phase",
                "c_type".toLowerCase() to "campaign_type",
                "c_vtype".toLowerCase() to "campaign_visitor_type",
                "c_version".toLowerCase() to "campaign_version"
        )
    }

    /**
     * Each failure path posts a new Exception whose message names the reason, and observers
     * receive it instead of a link.
     */
    private val errorsSource = SingleLiveEvent<Exception>()
    val errors: LiveData<Exception> = errorsSource

    private val deepLinkSource = SingleLiveEvent<String>()
    val deepLink: LiveData<String> = deepLinkSource

    private val configHolder = ShortLinksHostProvider(configurations)
    /**
     * Delegated to configHolder, so every read asks ConfigSource again rather than caching the
     * host.
     */
    private val _shortLinksHost by configHolder

    /**
     * Used as both the result and the error listener, so it tests the response itself: a null
     * response, a failing status or an empty deepLink all end as the same error.
     */
    private val resolveCallback = ServiceCallTask.ServiceCallListener<DeepLinkResponse> { task, result ->
        AppLogger.logVerbose(AppLogger.LogCategory.LINKS, "Short link resolve result: $result")
        if (result != null && result.statusCodeEnum.isSuccess() && !TextUtils.isEmpty(result.deepLink)) {
            // Campaign data is reported even when the user is not logged in and the link is then
            // dropped.
            storeCampaignParams(Uri.parse(result.deepLink))
            if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN) {
                deepLinkSource.postValue(result.deepLink)
            } else {
                errorsSource.postValue(Exception("Dynamic link not processed."))
            }
        } else {
            errorsSource.postValue(Exception("Error processing dynamic link."))
        }
    }

    private fun processDeepLink(uri: Uri?) {
        AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "Process deep link: $uri")
        storeCampaignParams(uri)
        // Links carrying a token are forwarded without requiring a logged-in user
        if (!StringUtils.isNullOrEmpty(uri?.getQueryParameter("tokenId"))) {
            deepLinkSource.postValue(uri.toString())
        } else if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN) {
                deepLinkSource.postValue(uri.toString())
        } else {
            errorsSource.postValue(Exception("Not possible process deep link. User not logged in"))
        }
    }

    private fun processShortLink(caller: BaseScreen, shortLink: String?) {
        AppLogger.logVerbose(AppLogger.LogCategory.LINKS,"Process short link...")
        val taskExecutor = TaskExecutor.getDefault()
        val request = DeeplinkRequest(caller)
        request.shortLink = shortLink

        // Both listeners share resolveCallback; cancellation is the only outcome handled
        // separately.
        val task = taskExecutor.submitRequest(request)
        task.setResultListener(resolveCallback)
        task.setErrorListener(resolveCallback)
        task.addOnCancelledListener {
            errorsSource.postValue(Exception("Processing dynamic link task cancelled."))
        }
    }

    // Reports the known campaign query parameters of the link to the analytics service
    private fun storeCampaignParams(uri: Uri?) {
        DeepLinkManager.setPendingLink(uri)
        // Builds a name-to-value map of all query parameters; a parameter repeated in the link
        // yields one entry holding its first value.
        val queryParams = uri?.queryParameterNames?.map { paramName ->
            paramName to uri.getQueryParameter(paramName)
        }?.toMap()
        // Keeps only the names found in campaignParamNames, matched case-insensitively, then
        // renames them to the analytics keys; for example ?C_Name=spring&foo=1 becomes
        // {campaign_name=spring}. If both c_id and C_ID appear, mapKeys keeps the later one.
        queryParams?.filter {
            campaignParamNames.containsKey(it.key.toLowerCase())
        }?.mapKeys {
            campaignParamNames[it.key.toLowerCase()]

        }?.let {
            // A link without query parameters still sends an empty map, while a null uri skips the
            // analytics update entirely.
            udlService.updateVolatileData(LinkedHashMap(it))
        }
    }

    fun handleIntent(caller: BaseScreen, intent: Intent?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Received link request: $intent")
        val scheme = intent?.data?.scheme
        if ("mcare".equals(scheme, ignoreCase = true)) {
            processDeepLink(intent?.data)
        } else if (DeepLinkManager.matchesShortLinkHost(_shortLinksHost, intent?.data?.host)) {
            processShortLink(caller, intent!!.dataString)
        } else {
            errorsSource.postValue(Exception("Received an unsuported link"))
        }
    }

    /**
     * Implements the getValue operator so that it can back a read-only delegated property.
     */
    private class ShortLinksHostProvider(private val configurations: ConfigSource) {

        operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            return configurations.getString(ConfigKey.CFG_SHORT_LINKS_HOST)
        }
    }
}
