/*
 * Opens the Happy program when a link triggers this action, and does nothing more than log when
 * the session has no Happy access. In a fixed service context with no account for the service, it
 * shows a warning sheet that offers to add an account. Otherwise it chains requests: HAPPY
 * consent, then PARTNERS consent, then an authentication context, and finally opens the configured
 * rewards URL with extra parameters. Each step hands the activity, extras, query parameters and
 * lazy URL to the next callback. The activity gets onPrimaryClick before the chain starts and
 * onSecondaryClick when a branch ends, if it is a ClickDelegate; errors show a confirmation sheet
 * built from the response's operationResult.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationCallback
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.bindConfirmationSheet
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest
import com.ixvoza.mCare.model.requests.PermissionRequest3
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.BooleanValueResponse
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.DirectDebitUrlBuilder
import com.ixvoza.mCare.ui.fragments.HappyProgramFragment
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mva.smapi.SecLibFacade
import org.koin.java.KoinJavaComponent
import java.net.URL

class HappyAction :
    FragmentLinkAction<HappyProgramFragment>(HappyProgramFragment::class.java) {

    /**
     * Resolved from Koin when the action is constructed, so a missing AnalyticsTracker2 binding
     * fails at creation time rather than on first use.
     */
    private val analytics: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    @Suppress("NestedBlockDepth")
    override fun performActivityAction(
        link: Link,
        activity: ActivityBase,
        progressView: ViewFlipper?,
        extras: Bundle?
    ) {
        // Without access to Happy the action does nothing beyond logging.
        if (Session.getInstance().hasAccessToHappy()) {
            AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening 'Happy' action...")

            // Deeplink query parameters passed in the extras, with an empty map as the fallback;
            // they are forwarded unchanged to the final URL or to the program fragment.
            val queryParameters = ParamUtils.getHashMapExtra(extras, "ARG_QUERY_PARAMETERS", HashMap())
            // Wraps the provider so the config lookup runs only when resolveUrl reads the value,
            // which happens only after both consents come back granted, and at most once for this
            // action call.
            val rewardsUrl = lazy(happyRewardsUrl)

            // The warning sheet is shown only when both hold: the session is in a fixed service
            // context and no account is found for the service.
            if (Session.getInstance().isFixedServiceContext() && Session.getInstance().findAccountForService() == null) {
                analytics.trackScreen(analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_VODAFONE_HAPPY_FIXED_SERVICE_ERROR))
                ConfirmationQuickActionBuilder()
                    .setIcon(R.drawable.ic_warning_mid)
                    .setTitle(StringUtils.getText("texts.mva10.happy.noportfolio.overlay.shortdescription"))
                    .setSubTitle(StringUtils.getText("texts.mva10.happy.noportfolio.overlay.longdescription"))
                    .setConfirmationButtonText(StringUtils.getText("texts.mva10.happy.noportfolio.overlay.mainbutton"))
                    .setCancelButtonText(StringUtils.getText("texts.mva10.happy.noportfolio.overlay.secondarybutton"))
                    .setPositiveAction(object : ConfirmationCallback {
                        // Main button opens the portfolio add-item screen, preselecting the
                        // account service through the initialService key, then closes the sheet.
                        override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                            analytics.trackClick(analytics.createClickContextFromAction(ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_ADD_SERVICE_ACCOUNT))
                            val link = Link.fromLinkDescriptor(LinkDestination.PORTFOLIO_ADD_ITEM)
                            val navigationBundle = Bundle()
                            navigationBundle.putString("initialService", "account")
                            link.navigateWithBundle(activity, navigationBundle)
                            dialog.dismiss()
                        }
                    })
                    .setNegativeAction(object : ConfirmationCallback {
                        // Secondary button only records the click and closes the sheet; no
                        // navigation follows.
                        override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                            analytics.trackClick(analytics.createClickContextFromAction(ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_FIXED_SERVICE_ERROR_GO_TO_HOMEPAGE))
                            dialog.dismiss()
                        }
                    }).build().addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
            } else {
                (activity as? ClickDelegate)?.onPrimaryClick()
                // First step of the chain: the HAPPY consent result goes to HappyStatusCallback,
                // and a failure goes to OperationResultDialogCallback.
                requestTask(PermissionRequest3(ScreenInfo(), ConsentType.HAPPY)).setResultListenerWithRetention(
                    HappyStatusCallback(
                        activity,
                        link,
                        this,
                        extras,
                        rewardsUrl,
                        queryParameters
                    ), true
                ).setErrorListener(OperationResultDialogCallback(activity))
            }
        } else AppLogger.logDebug(AppLogger.LogCategory.MCARE, "This Account has no Access To Happy ")
    }

    /**
     * Handles the HAPPY consent answer and carries the action's context forward to the PARTNERS
     * step.
     */
    class HappyStatusCallback(
        private val activity: ActivityBase,
        private val link: Link,
        private val happyAction: HappyAction,
        private val extras: Bundle?,
        private val rewardsUrl: Lazy<String?>,
        private val queryParameters: HashMap<String, String>
    ) : ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            // Compared with true, so a null value is handled like false and takes the fallback
            // branch.
            if ((result as BooleanValueResponse).value == true) {
                // Consent granted: asks for PARTNERS consent, with errors handled by
                // OperationResultTagCallback.
                requestTask(PermissionRequest3(ScreenInfo(), ConsentType.PARTNERS)).setResultListenerWithRetention(HappyPartnersCallback(happyAction, activity, extras, rewardsUrl, queryParameters), true).setErrorListener(
                    OperationResultTagCallback(activity))
            } else {
                (activity as? ClickDelegate)?.onSecondaryClick()
                // Consent not granted: opens HappyProgramFragment inside MenuActivity with the
                // same link action, passing the query parameters under deeplinkParams.
                val action = link.action
                val deeplinkBundle = Bundle().apply { putSerializable("deeplinkParams", queryParameters) }
                MenuActivity.start(activity, action, HappyProgramFragment::class.java, deeplinkBundle)
            }
        }
    }

    /**
     * Error listener for the HAPPY consent request; it ends the click and shows a sheet bound to
     * the failed operation's result.
     */
    class OperationResultDialogCallback(private val activity: ActivityBase) : ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            val response = result as BooleanValueResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            val build = ConfirmationQuickActionBuilder()
                .bindConfirmationSheet(response.operationResult).build()

            build.addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
        }
    }

    /**
     * Handles the PARTNERS consent answer and decides between the rewards URL and the partners
     * overlay.
     */
    class HappyPartnersCallback(
        private val happyAction: HappyAction,
        private val activity: ActivityBase,
        private val extras: Bundle?,
        private val rewardsUrl: Lazy<String?>,
        private val queryParameters: HashMap<String, String>
    ) : ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            if ((result as BooleanValueResponse).value == true) {
                // The lazy URL is evaluated here for the first time; a null config value ends the
                // flow with only onSecondaryClick.
                val url = resolveUrl(rewardsUrl)
                if (url != null) {
                    // Requests an authentication context for the HAPPY campaign; success opens the
                    // URL and failure shows a dialog. The elvis branch calls onSecondaryClick only
                    // if this call chain yields null.
                    requestTask(AuthenticationContextRequest(ScreenInfo(), CampaignType.HAPPY.toString())).
                    setResultListenerWithRetention(HappyUrlCallback(activity, url, queryParameters), true).
                    setErrorListener(HappyDialogResultCallback(activity)) ?: (activity as? ClickDelegate)?.onSecondaryClick()
                } else {
                    (activity as? ClickDelegate)?.onSecondaryClick()
                }
            } else {
                (activity as? ClickDelegate)?.onSecondaryClick()
                // Partners consent not granted: shows the partners overlay with the original
                // extras.
                Link.fromLinkDescriptor(LinkDestination.HAPPY_PROGRAM_PARTNERS_OVERLAY).navigateWithBundle(activity, extras)
            }
        }
    }

    /**
     * Reads HAPPY_REWARDS_URL from the session config on every invoke; caching comes only from the
     * lazy wrapper made per action call.
     */
    object HappyRewardsUrlProvider : () -> String? {
        override fun invoke(): String? = Session.getInstance().getConfigValue("HAPPY_REWARDS_URL")
    }

    companion object {

        /**
         * Shared provider instance used to build each call's lazy rewards URL.
         */
        private val happyRewardsUrl = HappyRewardsUrlProvider

        /**
         * Returns the lazily resolved Happy rewards URL.
         */
        fun resolveUrl(url: Lazy<String?>) = url.value

    }

    /**
     * Error listener for the authentication context request; it ends the click and shows a sheet
     * bound to the response's operationResult.
     */
    class HappyDialogResultCallback(private val activity: ActivityBase) : ServiceCallListener<AuthenticationResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
            val response = result as AuthenticationResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            val build = ConfirmationQuickActionBuilder()
                .bindConfirmationSheet(response.operationResult).build()

            build.addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
        }
    }


    /**
     * Final step: turns the rewards URL into the page that is opened once authentication succeeds.
     */
    class HappyUrlCallback(private val activity: ActivityBase, private val url: String, private val queryParameters: HashMap<String, String>) : ServiceCallListener<AuthenticationResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
            val response = result as AuthenticationResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            // A config value that is not a valid URL makes the java.net.URL constructor throw
            // here.
            val url2 = URL(url)
            // SecLibFacade adds its parameters to the parsed URL using the application context,
            // and the result is turned back into a string.
            val newUrl = SecLibFacade.addParams(url2, activity.application.applicationContext).toString()
            // Deeplink query parameters are merged in after the security parameters.
            val finalUrl = DirectDebitUrlBuilder.buildUrl(newUrl, queryParameters)
            // Opens the finished URL as a URL-type page.
            Link.fromPageTypeAndUrl(MenuType.URL, finalUrl).navigate(activity)
        }
    }

    /**
     * Error listener for the PARTNERS consent request; it behaves the same as
     * OperationResultDialogCallback.
     */
    class OperationResultTagCallback(private val activity: ActivityBase) : ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            val response = result as BooleanValueResponse
            (activity as? ClickDelegate)?.onSecondaryClick()
            val build = ConfirmationQuickActionBuilder().bindConfirmationSheet(response.operationResult).build()

            build.addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
        }
    }
}
