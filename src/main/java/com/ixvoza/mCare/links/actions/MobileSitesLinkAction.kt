/*
 * Opens a browser link only after requesting an authentication token and, when the query
 * parameters name a campaign, a campaign contact. performActivityAction sends an
 * AuthenticationContextRequest, and its result reaches CampaignResultCallback. That callback
 * either chains a PegaCampaignRequest, whose result goes to ServiceCallContinuation and whose
 * error goes to OperationResultCallback, or calls buildBrowserBundle directly. buildBrowserBundle
 * merges authentication headers, cookies, the campaign contact id and title settings into the
 * bundle and hands it to the BrowserLinkAction superclass. ClickDelegate hooks frame the flow:
 * onPrimaryClick runs at the start, and onSecondaryClick runs when the browser bundle is built or
 * an error overlay is shown.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.CampaignDetails
import com.ixvoza.mCare.model.Direction
import com.ixvoza.mCare.model.HttpHeader
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest
import com.ixvoza.mCare.model.requests.PegaCampaignRequest
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.CampaignResponse2
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class MobileSitesLinkAction : BrowserLinkAction(false) {

    /**
     * Result listener for the campaign request; it holds the earlier authentication response so
     * both results reach buildBrowserBundle together.
     */
    class ServiceCallContinuation<R : BaseResponse> constructor(
        private val mobileSites: MobileSitesLinkAction,
        private val link: Link,
        private val activity: ActivityBase,
        private val bundle: Bundle?,
        private val authResponse: AuthenticationResponse
    ) : ServiceCallTask.ServiceCallListener<CampaignResponse2> {

        override fun onServiceCallResult(task: ServiceCallTask<CampaignResponse2>?, result: CampaignResponse2?) {
            // A null bundle is replaced by an empty one, and a null campaign result makes
            // buildBrowserBundle skip the campaign details.
            mobileSites.buildBrowserBundle(link, activity, bundle ?: Bundle(), authResponse, result)
        }
    }

    /**
     * Error listener for the campaign request that shows an operation result overlay instead of
     * opening the browser.
     */
    class OperationResultCallback<R : BaseResponse>(private val activity: ActivityBase) :
        ServiceCallTask.ServiceCallListener<CampaignResponse2> {

        override fun onServiceCallResult(
            task: ServiceCallTask<CampaignResponse2>?,
            result: CampaignResponse2?
        ) {
            (activity as? ClickDelegate)?.onSecondaryClick()
            // Expects the error response to carry an operationResult, whose title and description
            // fill the overlay below.
            val operationResult = result!!.operationResult!!
            showOperationResultOverlay(activity, "OperationResultOverlay", operationResult, null) {
                setTitle(operationResult.title.toString())
                setSubtitle(operationResult.description.toString())
                setContentStyle(com.ixvoza.mCare.R.style.Mva10ChangePlanResultOverlayContentStyle)
            }
        }
    }

    /**
     * we have a [AuthenticationResponse] as the result for this callback.
     * If the query parameters contain a campaign, perform a second pega campaign request.
     */
    class CampaignResultCallback<R : BaseResponse> constructor(
        private val map: HashMap<String, String>,
        private val mobileSites: MobileSitesLinkAction,
        private val link: Link,
        private val activity: ActivityBase,
        private val bundle: Bundle?
    ) : ServiceCallTask.ServiceCallListener<AuthenticationResponse> {

        override fun onServiceCallResult(
            task: ServiceCallTask<AuthenticationResponse>?,
            authResponse: AuthenticationResponse?
        ) {

            // Only a non-null "campaign" query parameter triggers the second request; any other
            // map, including an empty one, goes straight to the browser.
            if (map["campaign"] != null) {
                val campaign = map["campaign"]
                // The continuation receives the authentication response so that it can combine it
                // with the campaign result later.
                requestTask(PegaCampaignRequest(mobileSites, campaign!!))
                    .setResultListener(
                        ServiceCallContinuation<CampaignResponse2>(
                            mobileSites,
                            link,
                            activity,
                            bundle,
                            authResponse!!
                        )
                    )
                    .setErrorListener(OperationResultCallback<CampaignResponse2>(activity))
            } else {
                // Without a campaign, the browser bundle is built with no campaign details.
                mobileSites.buildBrowserBundle(link, activity, bundle ?: Bundle(), authResponse!!, null)
            }
        }
    }

    override fun performActivityAction(
        link: Link,
        activity: ActivityBase,
        flipper: ViewFlipper?,
        bundle: Bundle?
    ) {
        (activity as? ClickDelegate)?.onPrimaryClick()

        // Query parameters come from the bundle's "ARG_QUERY_PARAMETERS" extra, falling back to an
        // empty map.
        val map = ParamUtils.getHashMapExtra(
            bundle,
            "ARG_QUERY_PARAMETERS",
            HashMap<String, String>()
        )
        // Order of precedence: the bundle's "authenticationContext", then the query parameter of
        // the same name, each lowercased, then CampaignType.GENERIC as a string, which is not
        // lowercased. For example, a null bundle with the map {authenticationContext=ABC} gives
        // "abc".
        val authContext = bundle?.getString("authenticationContext")?.toLowerCase()
            ?: map["authenticationContext"]?.toLowerCase()
            ?: CampaignType.GENERIC.toString()

        // Request a new token for this authentication context.
        val request = AuthenticationContextRequest(this, authContext)

        // set the payload if one is provided.
        val payload = bundle?.getString("payload")
        // An empty payload is treated like a missing one, and the request payload is left unset.
        if (payload != null && payload.isNotEmpty()) {
            request.payload = payload
        }
        val task = requestTask(request)

        // set the result listener callback. This callback will perform a second pega campaign
        // request if pega campaign details are available.
        task.setResultListenerWithRetention(
            CampaignResultCallback<AuthenticationResponse>(
                map,
                this,
                link,
                activity,
                bundle
            ), true
        )
            // on a failing authentication request the flow still proceeds to the browser.
            .setErrorListener { _, result: AuthenticationResponse? ->
                buildBrowserBundle(link, activity, bundle ?: Bundle(), result!!, null)
            }
    }

    /**
     * Delegates to [open] with the fragment's activity.
     */
    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // A fragment whose activity is not an ActivityBase, or is null, makes this cast throw.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }

    /**
     * Mutates the given bundle in place before passing it to the superclass. Headers already in
     * the bundle under "App_Headers" are kept, and the authentication headers are appended to
     * them. Any failure only sets initialDialogTextKey, so the browser still opens and shows an
     * error dialog.
     */
    internal fun buildBrowserBundle(
        link: Link,
        activity: ActivityBase,
        bundle: Bundle,
        authResponse: AuthenticationResponse,
        campaignResponse: CampaignResponse2?
    ) {
        // we build a browser bundle and delegate to super.open...
        // first retrieve headers, cookies, clean etc.
        (activity as? ClickDelegate)?.onSecondaryClick()
        val headerList: ArrayList<HttpHeader>
        val headerListInBundle =
            bundle.getParcelableArrayList<HttpHeader>("App_Headers")
        // When the bundle already has a list, that same list object receives the appended headers.
        headerList = if (headerListInBundle == null) {
            ArrayList()
        } else {
            headerListInBundle
        }
        // A non-success status skips headers and cookies entirely and only sets the error dialog
        // text.
        if (authResponse.statusCodeEnum.isSuccess()) {
            val httpHeaders = authResponse.authentication?.httpHeaders
            if (httpHeaders != null) {
                try {
                    // If adding fails partway, the headers added before the failure stay in the
                    // list and are still written to the bundle below.
                    for (header in httpHeaders) {
                        headerList.add(header)
                    }
                } catch (e: Exception) {
                    AppLogger.logDebugWithThrowable(
                        LogCategory.MCARE,
                        "Error building ARG_HEADERS of VDFMobileSitesLinkAction",
                        e
                    )
                    bundle.putString(BrowserActivity.initialDialogTextKey, "texts.inapp.mobile.sites.error")
                }
            }
            val cookies = authResponse.authentication?.cookies
            if (cookies != null) {
                try {
                    bundle.putStringArrayList(
                        BrowserActivity.cookiesKey,
                        cookies
                    )
                } catch (e: Exception) {
                    AppLogger.logDebugWithThrowable(
                        LogCategory.MCARE,
                        "Error building ARG_COOKIES of VDFMobileSitesLinkAction",
                        e
                    )
                    bundle.putString(BrowserActivity.initialDialogTextKey, "texts.inapp.mobile.sites.error")
                }
            }
        } else {
            AppLogger.logDebug(
                LogCategory.MCARE,
                "MSSO failed but will proceed to webview with a simple error dialog"
            )
            bundle.putString(BrowserActivity.initialDialogTextKey, "texts.inapp.mobile.sites.error")
        }
        // clean title for authenticated webviews
        if (link.action != null) {
            // Any link with a non-null action gets an empty title and hidden URL and share
            // controls, whatever the authentication outcome.
            bundle.putString(BrowserActivity.titleKey, "")
            bundle.putBoolean(BrowserActivity.urlVisibleKey, false)
            bundle.putBoolean(BrowserActivity.shareVisibleKey, false)
        }

        // add campaign pega details to bundle.
        if (campaignResponse != null) {
            // Only the campaign contact id is taken from the response, and it is paired with the
            // OUTBOUND direction.
            bundle.putParcelable(
                BrowserActivity.pegaDetailsKey, PegaCampaignContext(
                    CampaignDetails(campaignContactId = campaignResponse.campaignContactId),
                    Direction.OUTBOUND
                )
            )
        }

        // add all headers to the intent bundle.
        if (headerList.isNotEmpty()) {
            // An empty list is not written, so headersKey stays unset when neither the bundle nor
            // the authentication response supplied headers.
            bundle.putParcelableArrayList(BrowserActivity.headersKey, headerList)
        }

        // and fire the browser action for link+bundle
        super.performActivityAction(link, activity, null, bundle)
    }
}
