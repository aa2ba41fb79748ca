/*
 * Decides how the user reaches the thirty-years campaign page through a chain of service
 * callbacks. A campaign status request goes out first. A result opens the campaign page at once.
 * An error response shows the campaign terms in a bottom sheet when its status is
 * CAMPAIGN_TERMS_AND_CONDITIONS_CODE, and an error overlay otherwise. Accepting the terms sends a
 * terms request and opens the campaign on success, while rejecting them navigates to the
 * HAPPY_PROGRAM link. The campaign URL and id are read from Session config once and handed to each
 * callback through its constructor.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CAMPAIGN_30_YEARS_ERROR
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.requests.CampaignStatusRequest
import com.ixvoza.mCare.model.requests.CampaignTermsRequest
import com.ixvoza.mCare.model.requests.DownloadFileRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ResultListResponse
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.network.HttpMethod
import com.ixvoza.mCare.network.RawServiceCall
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.BottomSheetCallback
import com.ixvoza.mCare.ui.custom.SpecialBottomSheetBuilder
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.ui.fragments.OperationResultFragment.UdlContextFactory.analytics
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.get
import java.io.IOException
import java.io.InputStream

class ThirtyYearsCampaignLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {

        (activity as? ClickDelegate)?.onPrimaryClick()

        // A missing config value falls back to an empty string, so the request and the later
        // campaign link are still built instead of failing on null.
        val campaignUrl = Session.getInstance().getConfigValue("THIRTY_YEARS_CAMPAIGN_URL") ?: ""
        val campaignId = Session.getInstance().getConfigValue("THIRTY_YEARS_CAMPAIGN_ID_REF_KEY") ?: ""
        // The terms case comes back through the error listener, not the result listener, so
        // CampaignTermsResultCallback handles both the terms prompt and real errors.
        requestTask(CampaignStatusRequest(ScreenInfo(), campaignId))
            .setResultListenerWithRetention(CampaignUrlResultCallback(activity, this, campaignUrl), true)
            .setErrorListener(CampaignTermsResultCallback(activity, campaignId, this, campaignUrl))
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The cast throws if the fragment is not attached to an ActivityBase. No flipper exists
        // in a fragment context.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }

    /**
     * Handles a successful status response by ending the click feedback that performActivityAction
     * started and then opening the campaign. The response's content does not affect the outcome.
     */
    private class CampaignUrlResultCallback
    internal constructor(
        private val activity: ActivityBase,
        private val action: ThirtyYearsCampaignLinkAction,
        private val campaignUrl: String
    ) :
        ServiceCallTask.ServiceCallListener<ResultListResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<ResultListResponse>, result: ResultListResponse) {

            val callResult = result as ResultListResponse

            (activity as? ClickDelegate)?.onSecondaryClick()
            action.launchCampaign(campaignUrl, activity)
        }
    }

    /**
     * Keeps campaignId so that the accept listener can send CampaignTermsRequest, and keeps
     * campaignUrl so that the campaign can be opened after the terms are accepted.
     */
    private class CampaignTermsResultCallback
    internal constructor(
        private val activity: ActivityBase,
        private val campaignId: String,
        private val action: ThirtyYearsCampaignLinkAction,
        private val campaignUrl: String
    ) :
        ServiceCallTask.ServiceCallListener<ResultListResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<ResultListResponse>, result: ResultListResponse) {
            val callResult = result as ResultListResponse

            (activity as? ClickDelegate)?.onSecondaryClick()
            // The campaign terms still have to be accepted: show them, otherwise show the error
            when (result.getStatusCodeEnum()) {
                ServiceStatus.CAMPAIGN_TERMS_AND_CONDITIONS_CODE -> {
                    val urlBuilder = get<UrlBuilder>(UrlBuilder::class.java)

                    // The configured path is appended to the base URL. With base B and config
                    // value P, the download URL is B followed by P. When no value is configured,
                    // the base URL alone is requested.
                    var termsAndConditionsUrl = urlBuilder.getBaseUrl()
                    val url = Session.getInstance().getConfigValue("THIRTY_YEARS_CAMPAIGN_TERMS_AND_CONDITIONS_URL")
                    url?.let {
                        termsAndConditionsUrl += url
                    }
                    var termsAndConditionsText = ""
                    try {
                        val request = DownloadFileRequest(ScreenInfo(MathUtils.generateRandomId(), "getPageName"))
                        val call = RawServiceCall(request, termsAndConditionsUrl, HttpMethod.GET)
                        // get() hands back the downloaded stream before the sheet is built, so the
                        // description is filled in before the sheet appears.
                        val termsAndConditionsFileStream: InputStream? = TaskExecutor.getDefault().submit(call).get() as InputStream?
                        termsAndConditionsFileStream?.let {
                            // use closes the reader, and with it the stream, after the whole body
                            // has been read as text.
                            termsAndConditionsText = it.bufferedReader().use { reader -> reader.readText() }
                        }
                    } catch (e: IOException) {
                        // Only IOException is caught. In that case the text stays empty, and the
                        // sheet is still shown with an empty description.
                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, " Error Getting and Reading Campaign Terms and Conditions", e)
                    }

                    val builder = SpecialBottomSheetBuilder()
                    // The screen view for the terms sheet is tracked before the sheet is built and
                    // shown.
                    OperationResultFragment.UdlContextFactory.analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS).let { OperationResultFragment.UdlContextFactory.analytics.trackScreenOnly(it) }

                    builder.setTitle(StringUtils.getText("texts.mva10.campaign.30.years.title"))
                    builder.setDescription(termsAndConditionsText, true, true)
                    builder.setCheckBoxText(StringUtils.getText("texts.mva10.campaign.30.years.checkbox.caption"))
                    builder.setPrimaryButtonText(StringUtils.getText("texts.mva10.campaign.30.years.accept.button"))
                    // The accept listener receives the id, this action and the URL, so it can send
                    // the terms request and then open the campaign without going back to this
                    // callback.
                    builder.setPrimaryAction(AcceptTermsClickListener(campaignId, action, campaignUrl, activity))
                    builder.setSecondaryButtonText(StringUtils.getText("texts.mva10.campaign.30.years.reject.button"))
                    builder.setSecondaryAction(RejectTermsClickListener(activity))
                    // The checkbox starts out checked.
                    builder.setChecked(true)

                    // Each dialog in this class uses its own tag: one for the terms sheet, one for
                    // the status error and one for the accept error.
                    builder.build().addDialogFragment(
                        activity, "campaign_30_years_terms_and_conditions"
                    )
                }
                else -> {
                    (
                        ResultOverlayBuilder().bindResultOverlay(
                            callResult.operationResult,
                            analytics.createScreenContextFromEvent(PAGE_VIEW_CAMPAIGN_30_YEARS_ERROR)
                        )
                            .setTitle(result.operationResult.title.toString())
                            .setSubtitle(result.operationResult.description.toString())
                            .build()
                    ).addDialogFragment(activity, "campaign_30_years_error")
                }
            }

        }
    }

    /**
     * Handles the accept button. It tracks the click, sends CampaignTermsRequest for the campaign
     * id and closes the sheet right away without waiting for the response. The nested callbacks
     * then either open the campaign or show an error overlay.
     */
    private class AcceptTermsClickListener(
        private val campaignId: String,
        private val action: ThirtyYearsCampaignLinkAction,
        private val campaignUrl: String,
        private val activity: ActivityBase
    ) : BottomSheetCallback {

        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            analytics.trackClick(
                analytics.createClickContextFromAction(
                    ScreenEvent.CLICK_EVENT_ACCEPT_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS
                )
            )
            // The callbacks hold the activity rather than the dialog, so they can still show
            // results after the sheet is dismissed below.
            requestTask(CampaignTermsRequest(ScreenInfo(), campaignId))
                .setResultListenerWithRetention(AcceptTermsResultCallback(action, campaignUrl, activity), true)
                .setErrorListener(AcceptTermsErrorCallback(activity))

            dialog.dismiss()
        }

        /**
         * Opens the campaign only when the terms response's status code is a success. Any other
         * status leaves the user where they are, with nothing shown.
         */
        private class AcceptTermsResultCallback
        internal constructor(
            private val action: ThirtyYearsCampaignLinkAction,
            private val campaignUrl: String,
            private val activity: ActivityBase
        ) :
            ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                if (result.getStatusCodeEnum().isSuccess) {
                    action.launchCampaign(campaignUrl, activity)
                }
            }
        }

        private class AcceptTermsErrorCallback
        internal constructor(
            private val activity: ActivityBase
        ) : ServiceCallTask.ServiceCallListener<BaseResponse> {

            // Builds an error overlay from the response's operation result, taking its title and
            // description as text, and adds it under its own tag.
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                ResultOverlayBuilder().bindResultOverlay(
                    result.operationResult,
                    analytics.createScreenContextFromEvent(PAGE_VIEW_CAMPAIGN_30_YEARS_ERROR)
                )
                    .setTitle(result.operationResult.title.toString())
                    .setSubtitle(result.operationResult.description.toString())
                    .build().addDialogFragment(activity, "campaign_30_years_error_accepting_terms_and_conditions")
            }
        }
    }

    /**
     * Handles the reject button. It tracks the click, sends the user to the HAPPY_PROGRAM
     * destination instead of the campaign, and closes the sheet.
     */
    private class RejectTermsClickListener
    constructor(private val activity: ActivityBase) : BottomSheetCallback {

        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            analytics.trackClick(
                analytics.createClickContextFromAction(
                    ScreenEvent.CLICK_EVENT_REJECT_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS
                )
            )
            // Navigation uses the stored activity and happens before the dialog is dismissed.
            val link = Link.fromLinkDescriptor(LinkDestination.HAPPY_PROGRAM)
            link.navigate(activity)
            dialog.dismiss()
        }
    }

    /**
     * Reached from both the successful status response and the accepted-terms response. It wraps
     * the configured URL in a VDF_MOBILE_SITE link and opens it with authenticationContext set to
     * the string form of CampaignType.GENERIC.
     */
    fun launchCampaign(campaignUrl: String, activity: ActivityBase) {
        val link = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, campaignUrl)

        val args = Bundle()
        args.putString("authenticationContext", CampaignType.GENERIC.toString())

        link.navigateWithBundle(activity, args)
    }
}
