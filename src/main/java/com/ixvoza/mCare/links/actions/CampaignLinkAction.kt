/*
 * Opens a marketing campaign from a link once the backend says the user may enter it, and
 * otherwise shows terms, status or error screens. performActivityAction reads the campaign id and
 * URL from Session config and sends a CampaignStatusRequest. A successful result opens the
 * campaign at once. The error listener branches on the status code: it shows a
 * terms-and-conditions sheet, a scheduled or ongoing result screen, or a generic error overlay.
 * Accepting the terms sends a CampaignTermsRequest whose success opens the campaign, while
 * rejecting navigates to the HAPPY_PROGRAM destination. The nested listeners keep the activity,
 * id, URL and this handler so that they can call back into its private methods.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindCustomOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.requests.CampaignStatusRequest
import com.ixvoza.mCare.model.requests.CampaignTermsRequest
import com.ixvoza.mCare.model.requests.DownloadFileRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.OfferDetails
import com.ixvoza.mCare.model.responses.ResultListResponse
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.network.HttpMethod
import com.ixvoza.mCare.network.RawServiceCall
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.BottomSheetCallback
import com.ixvoza.mCare.ui.custom.CampaignScreenBuilder
import com.ixvoza.mCare.ui.custom.DialogButtonListener
import com.ixvoza.mCare.ui.custom.SpecialBottomSheetBuilder
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OperationResultFragment.UdlContextFactory
import com.ixvoza.mCare.utils.MathUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE
import org.koin.java.KoinJavaComponent
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * Link handler with no state of its own. Each step of the flow passes the campaign id and URL on
 * through constructor arguments of the nested listeners.
 */
class CampaignLinkAction : BaseLinkHandler() {

    private fun openCampaignLink(activity: ActivityBase, campaignId: String, campaignUrl: String) {
        AppLogger.logDebug(MCARE, "Opening Campaign with id: $campaignId and campaignUrl: $campaignUrl")
        if (campaignUrl.lowercase(Locale.ROOT).startsWith("mcare://")) {
            val link = Link.fromUrl(campaignUrl)
            val mapExtras = Bundle()
                mapExtras.putString("CAMPAIGN_ID", campaignId)
            link.navigateWithBundle(activity, mapExtras)
        } else {
            val link = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, campaignUrl)
            val mapExtras = Bundle()
                val extraData = CampaignType.GENERIC
            mapExtras.putString("authenticationContext", extraData.toString())
            link.navigateWithBundle(activity, mapExtras)
        }
    }

    private fun fetchTermsAndConditions(activity: ActivityBase, campaignId: String, campaignUrl: String) {
        AppLogger.logDebug(MCARE, "Processing request to download terms and conditions")
        // The terms path from config is appended to the builder's base URL. When that key is
        // absent, the bare base URL is requested.
        var url: String = KoinJavaComponent.get<UrlBuilder>(UrlBuilder::class.java).baseUrl

        val termsUrl: String? = Session.getInstance().getConfigValue("CAMPAIGN_TERMS_AND_CONDITIONS_URL")
        if (termsUrl != null) {
            url += termsUrl
        }
        // Despite its name, this holds the downloaded terms text. It is empty when the task
        // returns no stream or when reading throws IOException.
        val charset = try {
            val serviceCall = RawServiceCall(
                DownloadFileRequest(ScreenInfo(MathUtils.generateRandomId(), "getPageName")),
                url,
                HttpMethod.GET
            )
            // get() waits for the submitted download to finish, so the sheet below is built only
            // after the text, or its empty fallback, is known.
            val rawResponse: InputStream? = TaskExecutor.getDefault().submit(serviceCall).get() as InputStream?
            if (rawResponse == null) {
                ""
            } else {
                val reader = rawResponse.bufferedReader(Charsets.UTF_8)
                // use closes the reader and its stream even when readText throws.
                reader.use { it.readText() }
            }
        } catch (e: IOException) {
            AppLogger.logWarningWithThrowable(MCARE, " Error Getting and Reading Campaign Terms and Conditions", e)
            ""
        }

        // The sheet is shown even with empty text, so the user can still accept or reject.
        showTermsDialog(activity, campaignId, campaignUrl, charset)
    }

    /**
     * Builds the screen for the scheduled and ongoing status codes. A null or empty result list
     * shows nothing at all. Any element with internalType "PARTNER", in any case, switches to the
     * ongoing overlay. Otherwise a scheduled screen is filled from the operation result and the
     * first two elements.
     */
    private fun handleCampaignResult(
        activity: ActivityBase,
        response: ResultListResponse,
        campaignId: String
    ) {
        val resultElements: ArrayList<OfferDetails?>? = response.getResult()
        if (resultElements != null && !resultElements.isEmpty()) {
            for (element in resultElements) {
                // A null element in the list throws here.
                val internalType = element!!.getInternalType()
                if (!internalType.isNullOrEmpty() && element.getInternalType().equals("PARTNER", ignoreCase = true)) {
                    AppLogger.logDebug(
                        MCARE,
                        "Result with internalType as partner: " + element.getInternalType() + " "
                    )
                    val ongoingDialog: CampaignScreenBuilder = CampaignScreenBuilder()
                    UdlContextFactory.analytics.trackScreenOnly(
                        UdlContextFactory.analytics.createScreenContextWithData(
                            ScreenEvent.PAGE_VIEW_CAMPAIGN_ONGOING,
                            mapOf(
                                TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                            )
                        )
                    )
                    ongoingDialog.bindCustomOverlay(response.getOperationResult()).build()
                        .addDialogFragment(activity, "campaign_error_screen")
                    // Returning on the first partner element ensures only one dialog is added, and
                    // the scheduled screen is skipped.
                    return
                }
            }
            val dialog: CampaignScreenBuilder = CampaignScreenBuilder()
            UdlContextFactory.analytics.trackScreenOnly(
                UdlContextFactory.analytics.createScreenContextWithData(
                    ScreenEvent.PAGE_VIEW_CAMPAIGN_SCHEDULED,
                    mapOf(
                        TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                    )
                )
            )
            // SUCCESS gets the tick icon and WARNING the red warning icon, and any other non-null
            // type gets the grey warning. A null type leaves the builder's default icon.
            val screenType = response.getOperationResult().getScreenType()
            if (screenType != null) {

                when (screenType) {
                    OperationResultType.SUCCESS -> dialog.setIconRes(R.drawable.ic_tick_red_hi)
                    OperationResultType.WARNING -> dialog.setIconRes(R.drawable.ic_warning_red)
                    else -> dialog.setIconRes(R.drawable.ic_warning_grey_hi)
                }
            }
            // Missing title or description keys fall back to the empty string before lookup.
            dialog.setTitle(StringUtils.getText(response.getOperationResult().getTitle()?.getKey() ?: ""))
            dialog.setDescription(StringUtils.getText(response.getOperationResult().getDescription()?.getKey() ?: ""))
            // The first element's subtitle becomes the extra description. Literal backslash-n
            // pairs in the looked-up text are removed rather than turned into line breaks, so
            // "Valid\nuntil" written with a literal backslash becomes "Validuntil".
            if (resultElements.getOrNull(0) != null && !resultElements.get(
                    0
                )!!.getSubtitle().isNullOrEmpty()
            ) {
                dialog.setExtraDescription(
                    StringUtils.getText(resultElements.get(0)!!.getSubtitle())
                        .replace("\\n", "")
                )
            }
            // The second element's subtitle is prefixed with the "summer_campaign_and" text and a
            // space. For example, with "and" and "July" the result is "and July".
            if (resultElements.getOrNull(1) != null && !resultElements.get(
                    1
                )!!.getSubtitle().isNullOrEmpty()
            ) {
                dialog.setSecondaryDescription(
                    (StringUtils.getText("summer_campaign_and") + " "
                            + StringUtils.getText(resultElements.get(1)!!.getSubtitle())
                        .replace("\\n", ""))
                )
            }
            dialog.setTertiaryDescription(StringUtils.getText(response.getOperationResult().getSubDescription()?.getKey() ?: ""))

            val buttons = response.getOperationResult().getButtons()
            // A button is added only when its label key and action are both non-empty. The
            // listener later reads the same index of the same list, and this check is what makes
            // that index non-null.
            if (buttons.getOrNull(0) != null
                && !buttons.get(0)!!.getLabel().getKey().isNullOrEmpty()
                && !buttons.get(0)!!.getAction().isNullOrEmpty()
            ) {
                dialog.setPrimaryButtonText(
                    StringUtils.getText(
                        buttons.get(0)!!.getLabel().getKey()
                    )
                )
                dialog.setPrimaryAction(
                    MainButtonClickListener(
                        buttons, activity
                    )
                )
            }
            // The same check applies to the second button, which feeds
            // SecondaryButtonClickListener at index 1.
            if (buttons.getOrNull(1) != null
                && !buttons.get(1)!!.getLabel().getKey().isNullOrEmpty()
                && !buttons.get(1)!!.getAction().isNullOrEmpty()
            ) {
                dialog.setSecondaryButtonText(
                    StringUtils.getText(
                        buttons.get(1)!!.getLabel().getKey()
                    )
                )
                dialog.setSecondaryAction(
                    SecondaryButtonClickListener(
                        buttons, activity
                    )
                )
            }
            dialog.build().addDialogFragment(activity, "RESULT_CAMPAIGN_SCREEN_KEY")
            return
        }
    }

    /**
     * Shows the terms bottom sheet with the downloaded text as its description. The checkbox
     * starts checked. The accept listener gets this handler and the URL so it can open the
     * campaign after the backend records acceptance.
     */
    private fun showTermsDialog(
        activity: ActivityBase,
        campaignId: String,
        campaignUrl: String,
        charset: String
    ) {
        AppLogger.logDebug(MCARE, "Showing terms and conditions")
        val builder: SpecialBottomSheetBuilder = SpecialBottomSheetBuilder()
        UdlContextFactory.analytics.trackScreenOnly(
            UdlContextFactory.analytics.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_CAMPAIGN_TERMS_AND_CONDITIONS,
                mapOf(
                    TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                )
            )
        )


        builder.setTitle(StringUtils.getText("texts.mva10.campaign.title"))
        builder.setDescription(charset, true, true)
        builder.setCheckBoxText(StringUtils.getText("texts.mva10.campaign.checkbox.caption"))
        builder.setPrimaryButtonText(StringUtils.getText("texts.mva10.campaign.accept.button"))
        // Accept does not open the campaign directly; opening waits for AcceptResultCallback to
        // see a success status.
        builder.setPrimaryAction(TermsAcceptClickListener(campaignId, this, activity, campaignUrl))
        builder.setSecondaryButtonText(StringUtils.getText("texts.mva10.campaign.reject.button"))
        builder.setSecondaryAction(TermsRejectClickListener(campaignId, activity))
        builder.setChecked(true)
        builder.build().addDialogFragment(activity, "campaign_terms_and_conditions_screen")
    }

    /**
     * Entry point for the link. The link, viewFlipper and extra arguments are not read; everything
     * comes from Session config. ClickDelegate activities get onPrimaryClick before the request
     * and onSecondaryClick in whichever status callback runs.
     */
    override fun performActivityAction(link: Link, activity: ActivityBase, viewFlipper: ViewFlipper?, extra: Bundle?) {
        if (activity is ClickDelegate) {
            (activity as ClickDelegate).onPrimaryClick()
        }
        val campaignId = Session.getInstance().getConfigValue("CAMPAIGN_ID") ?: ""
        val campaignUrl = Session.getInstance().getConfigValue("CAMPAIGN_URL") ?: ""
        // Both values must be non-empty. Otherwise no request is sent and the missing values are
        // only logged.
        if (campaignId.isNotEmpty() && campaignUrl.isNotEmpty()) {
            AppLogger.logDebug(MCARE, "Verifying if user is eligible to access the campaign")
            // The success path opens the campaign directly. The error path carries the status
            // codes that decide between terms, scheduled, ongoing and error screens.
            CampaignStatusRequest(ScreenInfo(), campaignId).requestTask().setResultListenerWithRetention(
                AccessGrantedCallback<ResultListResponse>(
                    activity,
                    this,
                    campaignId, campaignUrl
                ), true
            ).setErrorListener(
                AccessCheckCallback<ResultListResponse>(
                    activity,
                    this,
                    campaignId,
                    campaignUrl
                )
            )
        } else {
            AppLogger.logDebug(
                MCARE,
                "Missing information to start the campaign. CampaignId: $campaignId and campaignUrl: $campaignUrl"
            )
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, extra: Bundle?) {
        // The cast throws if the fragment has no activity or its activity is not an ActivityBase.
        // No ViewFlipper is passed from this path.
        performActivityAction(link, fragment.activity as ActivityBase, null, extra)
    }

    /**
     * Handles the primary button of the scheduled screen. It records the click, follows the action
     * URL of button 0 as a link, then dismisses the dialog.
     */
    internal class MainButtonClickListener(
        private val buttons: ArrayList<ActionButton?>,
        private val activity: ActivityBase
    ) : DialogButtonListener {
        override fun onButtonClick(dialog: DialogFragment) {
            UdlContextFactory.analytics.trackClickOnly(
                UdlContextFactory.analytics.createClickContextFromAction(
                    ScreenEvent.CLICK_EVENT_CAMPAIGN_SCHEDULED_MAIN_BUTTON
                )
            )
            Link.fromUrl(buttons[(0)]!!.getAction()).navigate(activity)
            dialog.dismiss()
        }
    }

    /**
     * Handles the secondary button in the same way, using button 1.
     */
    internal class SecondaryButtonClickListener(
        private val buttons: ArrayList<ActionButton?>,
        private val activity: ActivityBase
    ) : DialogButtonListener {
        override fun onButtonClick(dialog: DialogFragment) {
            UdlContextFactory.analytics.trackClickOnly(
                UdlContextFactory.analytics.createClickContextFromAction(
                    ScreenEvent.CLICK_EVENT_CAMPAIGN_SCHEDULED_SECONDARY_BUTTON
                )
            )
            Link.fromUrl(buttons[(1)]!!.getAction()).navigate(activity)
            dialog.dismiss()
        }
    }

    /**
     * Handles acceptance of the terms sheet. It records the click with the campaign id and sends
     * the acceptance request. The sheet is dismissed right away, before the response arrives, and
     * the outcome is handled by the nested callbacks.
     */
    internal class TermsAcceptClickListener(
        private val campaignId: String,
        private val campaignLinkAction: CampaignLinkAction,
        private val activity: ActivityBase,
        private val campaignUrl: String
    ) :
        BottomSheetCallback {
        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            UdlContextFactory.analytics.trackClickOnly(
                UdlContextFactory.analytics.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_ACCEPT_CAMPAIGN_TERMS_AND_CONDITIONS,
                    mapOf(
                        TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                    )
                )
            )
            CampaignTermsRequest(ScreenInfo(), campaignId).requestTask().setResultListener(
                AcceptResultCallback<BaseResponse>(this.campaignLinkAction, this.activity, this.campaignId, this.campaignUrl)
            ).setErrorListener(AcceptErrorCallback<BaseResponse>(this.activity))

            dialog.dismiss()
        }

        /**
         * Shows an overlay built from the failed response's operation result, under its own
         * fragment tag.
         */
        internal class AcceptErrorCallback<R : BaseResponse>(private val activity: ActivityBase) :
            ServiceCallTask.ServiceCallListener<R> {
            override fun onServiceCallResult(task: ServiceCallTask<R>, response: R) {
                val rejectDialog = CampaignScreenBuilder()
                rejectDialog.bindCustomOverlay(response.getOperationResult()).build()
                    .addDialogFragment(activity, "campaign_error_accepting_terms_and_conditions_screen")
            }
        }

        internal class AcceptResultCallback<R : BaseResponse>(
            private val campaignLinkAction: CampaignLinkAction,
            private val activity: ActivityBase,
            private val campaignId: String,
            private val campaignUrl: String
        ) :
            ServiceCallTask.ServiceCallListener<R> {
            /**
             * Only a success status code opens the campaign. Any other result shows nothing.
             */
            override fun onServiceCallResult(task: ServiceCallTask<R>, response: R) {
                if (response.getStatusCodeEnum().isSuccess()) {
                    campaignLinkAction.openCampaignLink(activity, campaignId, campaignUrl)
                }
            }
        }
    }

    /**
     * Handles rejection of the terms. It records the click with the campaign id, leaves the
     * campaign flow for the HAPPY_PROGRAM destination, and closes the sheet.
     */
    internal class TermsRejectClickListener(
        private val campaignId: String,
        private val activity: ActivityBase
    ) :
        BottomSheetCallback {
        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            UdlContextFactory.analytics.trackClickOnly(
                UdlContextFactory.analytics.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_REJECT_CAMPAIGN_TERMS_AND_CONDITIONS,
                    mapOf(
                        TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                    )
                )
            )
            Link.fromLinkDescriptor(LinkDestination.HAPPY_PROGRAM).navigate(activity)
            dialog.dismiss()
        }
    }

    /**
     * Used when the status request succeeds, meaning the user may enter the campaign without
     * seeing terms or status screens.
     */
    internal class AccessGrantedCallback<R : BaseResponse>(
        private val activity: ActivityBase,
        private val campaignLinkAction: CampaignLinkAction,
        private val campaignId: String,
        private val campaignUrl: String
    ) :
        ServiceCallTask.ServiceCallListener<R> {
        override fun onServiceCallResult(task: ServiceCallTask<R>, response: R) {
            // The campaign status call always answers with a result list
            response as ResultListResponse
            if (activity is ClickDelegate) {
                (activity as ClickDelegate).onSecondaryClick()
            }
            AppLogger.logDebug(MCARE, "User has access to the campaign")
            // Opens the campaign through the handler, with the same scheme rules as any other
            // path.
            campaignLinkAction.openCampaignLink(activity, campaignId, campaignUrl)
        }
    }

    /**
     * Error listener of the status request. Status codes here are expected outcomes that choose
     * the next screen, not only failures.
     */
    internal class AccessCheckCallback<R : BaseResponse>(
        private val activity: ActivityBase,
        private val campaignLinkAction: CampaignLinkAction,
        private val campaignId: String,
        private val campaignUrl: String
    ) :
        ServiceCallTask.ServiceCallListener<R> {
        override fun onServiceCallResult(task: ServiceCallTask<R>, response: R) {
            // The error response must be a ResultListResponse, or this cast throws before any
            // screen is shown.
            val resultListResponse = response as ResultListResponse
            if (activity is ClickDelegate) {
                (activity as ClickDelegate).onSecondaryClick()
            }
            // Terms must be accepted first, the scheduled and ongoing codes share the result
            // screen, and any other code falls to the generic error overlay.
            when (resultListResponse.getStatusCodeEnum()) {
                ServiceStatus.CAMPAIGN_TERMS_AND_CONDITIONS_CODE -> {
                    AppLogger.logDebug(MCARE, "User needs to accept Campaign Terms and Conditions")
                    // Terms are downloaded and the sheet is shown. The campaign opens only after
                    // acceptance succeeds.
                    campaignLinkAction.fetchTermsAndConditions(activity, campaignId, campaignUrl)
                }

                ServiceStatus.CAMPAIGN_SCHEDULE_CODE -> {
                    AppLogger.logDebug(MCARE, "User already scheduled the Campaign")
                    // The same result screen serves both the scheduled and ongoing codes. Inside
                    // it, a PARTNER element chooses the ongoing overlay.
                    campaignLinkAction.handleCampaignResult(activity, resultListResponse, campaignId)
                }

                ServiceStatus.CAMPAIGN_ONGOING -> {
                    AppLogger.logDebug(MCARE, "User can't access the Campaign because is Ongoing")
                    campaignLinkAction.handleCampaignResult(activity, resultListResponse, campaignId)
                }

                else -> {
                    // The generic error screen records an error page view with the campaign id,
                    // then shows the response's operation result as an overlay.
                    val errorDialog: CampaignScreenBuilder = CampaignScreenBuilder()
                    UdlContextFactory.analytics.trackScreenOnly(
                        UdlContextFactory.analytics.createScreenContextWithData(ScreenEvent.PAGE_VIEW_CAMPAIGN_ERROR,
                            mapOf(
                                TrackingKey.CONTEXT_CAMPAIGN_ID to campaignId
                            )
                        )
                    )
                    errorDialog.bindCustomOverlay(resultListResponse.getOperationResult()).build()
                        .addDialogFragment(activity, "campaign_error_screen")
                }
            }
        }
    }
}
