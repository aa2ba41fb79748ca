/*
 * Routes a billing automatic-payment link to a screen or dialog chosen from the user's payment
 * setup. performActivityAction, also reached through performFragmentAction, fetches billing
 * settings and stores them in the Session. It then opens a details screen, shows a no-access
 * dialog, or calls loadPendingOsStatus. That method makes a second request, and its openOs flag
 * chooses between the details screen, the pending-OS sheet, the quick-action form and the create
 * screen. The activity's ClickDelegate hooks run around both requests: onPrimaryClick before each
 * one starts, and onSecondaryClick once a result or error arrives.
 */
package com.ixvoza.mCare.links.actions

import android.content.DialogInterface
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
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showDialogSafely
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BillingSettingsRequest
import com.ixvoza.mCare.model.requests.DirectDebitOsStatusRequest
import com.ixvoza.mCare.model.responses.OpenOsResponse
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.AutomaticPaymentCreateFragment
import com.ixvoza.mCare.ui.fragments.AutomaticPaymentDetailsFragment
import com.ixvoza.mCare.ui.fragments.DirectDebitDetailsFragment
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.utils.DeepLinkUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.StringUtils.getText
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

/**
 * Keeps no state of its own; every decision reads the Session singleton or the response of the
 * request that just answered.
 */
class BillingAutomaticPaymentLinkAction : BaseLinkHandler() {

    /**
     * Shows the pending-OS warning as a bottom sheet whose confirmation button records a click
     * event and closes the sheet.
     */
    private fun showPendingOsDialog(activity: ActivityBase) {
        val analytics: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)
        val confirmationDialog = ConfirmationQuickActionBuilder()
            .setIcon(R.drawable.ic_warning_red)
            .setTitle(getText("texts.mva10.billing.settings.directdebit.pending.os.title"))
            .setSubTitle(getText("texts.mva10.billing.settings.directdebit.pending.os.message"))
            .setConfirmationButtonText(getText("texts.mva10.billing.settings.directdebit.pending.os.button"))
            .setPositiveAction(object : ConfirmationCallback {
                override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                    // The click is tracked before the sheet is dismissed, so the event is sent
                    // even though the dialog goes away right after.
                    analytics.trackClick(analytics.createClickContextFromAction(ScreenEvent.EVENT_CLICK_OK_AT_DIRECT_DEBIT_PENDING_OS))
                    dialog.dismiss()
                }
            })
            .build()
        confirmationDialog.addDialogFragment(activity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
        // The page view is tracked after the sheet is handed to addDialogFragment, separately from
        // the click event above.
        analytics.trackScreen(analytics.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_PENDING_OS))
    }

    /**
     * Second stage: requests the direct-debit OS status and picks the final screen. The bundle is
     * written to, so callers pass the link's extras or a new Bundle, never null.
     */
    private fun loadPendingOsStatus(link: Link, activity: ActivityBase, bundle: Bundle) {
        // runOnUiThread keeps the delegate hook on the main thread, whatever thread this method is
        // called from.
        activity.runOnUiThread {
            dismissDelegateLoadingUi(activity)
        }
        DirectDebitOsStatusRequest(this@BillingAutomaticPaymentLinkAction).requestTask {
        }.setResultListener(object: ServiceCallTask.ServiceCallListener<OpenOsResponse>{
            override fun onServiceCallResult(task: ServiceCallTask<OpenOsResponse>, result: OpenOsResponse) {
                activity.runOnUiThread {
                    (activity as? ClickDelegate)?.onSecondaryClick()
                }
                // A null openOs is stored as false, so the screens opened below always find
                // ARG_OS_STATUS. For example, openOs = null gives false here and also skips the
                // pending case below.
                bundle.putBoolean("ARG_OS_STATUS", result.openOs ?: false)
                val session = Session.getInstance()
                when {
                    // Cases are tried in order. When reached from the international-IBAN branch of
                    // performActivityAction, hasDirectDebit() was already false there, so this
                    // case is taken unless the Session changed between the two requests.
                    !session.hasDirectDebit() -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: Show details of international iban direct debit")
                        MenuActivity.start(activity, link.action, DirectDebitDetailsFragment::class.java, bundle)
                    }
                    result.openOs == true -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: active international iban but with pending os")
                        showPendingOsDialog(activity)
                    }
                    // With ft_automatic_payments off, a user with no pending OS gets the
                    // direct-debit form as a nav quick action instead of the create screen.
                    !Session.getInstance().getConfigBoolean("ft_automatic_payments", false) -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: no DD or automatic payment, ft_automatic_payments false")
                        // A copy is made so IS_NEW_DIRECT_DEBIT reaches only the quick action and
                        // is not written into the bundle shared with the caller.
                        val extras = Bundle(bundle)
                        extras.putBoolean("IS_NEW_DIRECT_DEBIT", true)
                        NavQuickActionHelper.showNavQuickAction(
                            activity = activity,
                            titleKey = "texts.mva10.billing.settings.directdebit.create.title",
                            graphId = R.navigation.mva10_direct_debit_form_nav_quick_action_graph,
                            args = extras)
                    }
                    else -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: no direct debit or automatic payment, showing create")
                        MenuActivity.start(activity, link.action, AutomaticPaymentCreateFragment::class.java, bundle)
                    }
                }
            }
        }).setErrorListener(object: ServiceCallTask.ServiceCallListener<OpenOsResponse> {
            // The error listener also receives an OpenOsResponse, but this branch never reads it.
            override fun onServiceCallResult(task: ServiceCallTask<OpenOsResponse>, result: OpenOsResponse) {
                activity.runOnUiThread {
                    (activity as? ClickDelegate)?.onSecondaryClick()
                }
                // A failed status request is treated as a pending order
                AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: error requesting pending os, showing dialog")
                showPendingOsDialog(activity)
            }
        })
    }

    /**
     * Fragment entry point: no ViewFlipper is passed, and the flow runs against the fragment's
     * host activity.
     */
    override fun performFragmentAction(
        link: Link,
        fragment: BaseFragment,
        extras: Bundle?
    ) {
        // The fragment must be attached to an ActivityBase; otherwise this cast throws.
        val activity = fragment.activity as ActivityBase
        performActivityAction(link, activity, null, extras)
    }

    /**
     * Calls onPrimaryClick only when the activity implements ClickDelegate; other activities skip
     * the hook.
     */
    private fun dismissDelegateLoadingUi(activity: ActivityBase) {
        (activity as? ClickDelegate)?.onPrimaryClick()
    }

    /**
     * First stage of the routing: billing settings are fetched and stored in the Session, then the
     * four cases below are tried in order.
     */
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, extras: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening BillingAutomaticPaymentLinkAction action...")

        activity.runOnUiThread { dismissDelegateLoading(activity) }

        // BACK_TO_LINK is set only when extras exist and DeepLinkUtils returns a non-empty URL.
        // With null extras nothing is stored, and later screens get null or a new Bundle.
        extras?.let {
            val backToUrl = DeepLinkUtils.getBackToUrl(it)
            if (!StringUtils.isEmpty(backToUrl)) {
                it.putString("BACK_TO_LINK", backToUrl)
            }
        }
        BillingSettingsRequest(this).requestTask {
        }.setResultListener(object : ServiceCallTask.ServiceCallListener<PaymentMethodsResponse2> {
            override fun onServiceCallResult(task: ServiceCallTask<PaymentMethodsResponse2>, result: PaymentMethodsResponse2) {
                val session = Session.getInstance()
                // The Session is updated first; every check below reads the Session rather than
                // result.
                session.updateBillingInfo(result)
                when {
                    // The access check comes first, so a user without direct-debit access sees
                    // this dialog even if a card or a direct debit is set up.
                    !session.canUseDirectDebitOptions() -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: show dialog because user cannot access direct debit")
                        activity.runOnUiThread { (activity as? ClickDelegate)?.onSecondaryClick() }
                        MCareDialog.MCareDialogBuilder(activity)
                            .setScreenName(getPageName())
                            .setTitle(getText("texts.warning.title"))
                            .setMessage(getText("texts.mva10.directdebit.no.access.message"))
                            .setNegativeButton(getText("texts.inapp.ok"), NoAccessDialogClickListener)
                            .create().showDialogSafely(activity)
                    }
                    !session.hasDirectDebit() -> {
                        // Only an international IBAN triggers the OS status request. Any other
                        // type goes straight to the direct-debit details screen with the original
                        // extras, which may be null.
                        if (session.billingInfo.type == IbanType.INTERNATIONAL) {
                            loadPendingOsStatus(link, activity, extras ?: Bundle())
                        } else {
                            AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: Show details of national iban direct debit")
                            activity.runOnUiThread { (activity as? ClickDelegate)?.onSecondaryClick() }
                            MenuActivity.start(activity, link.action, DirectDebitDetailsFragment::class.java, extras)
                        }
                    }
                    // Reached only when a direct debit exists: a card with paymentMethodDetails
                    // opens its automatic-payment details without the OS request.
                    session.creditCardInfo?.paymentMethodDetails != null -> {
                        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Direct Debit Deeplink: Show details of bank card automatic payment")
                        activity.runOnUiThread { (activity as? ClickDelegate)?.onSecondaryClick() }
                        MenuActivity.start(activity, link.action, AutomaticPaymentDetailsFragment::class.java, extras)
                    }
                    else -> {
                        // A direct debit is present but there are no card details, so the OS
                        // status decides between the pending dialog, the quick action and the
                        // create screen.
                        loadPendingOsStatus(link, activity, extras ?: Bundle())
                    }
                }

            }
        }).setErrorListener(object : ServiceCallTask.ServiceCallListener<PaymentMethodsResponse2> {
            // On a failed settings request the response is still passed to updateBillingInfo. The
            // same no-access dialog is then shown, but with NoAccessDialogClickListenerB.
            override fun onServiceCallResult(task: ServiceCallTask<PaymentMethodsResponse2>, result: PaymentMethodsResponse2) {
                val session = Session.getInstance()
                session.updateBillingInfo(result)
                activity.runOnUiThread { (activity as? ClickDelegate)?.onSecondaryClick() }
                MCareDialog.MCareDialogBuilder(activity)
                    .setScreenName(getPageName())
                    .setTitle(getText("texts.warning.title"))
                    .setMessage(getText("texts.mva10.directdebit.no.access.message"))
                    .setNegativeButton(getText("texts.inapp.ok"), NoAccessDialogClickListenerB)
                    .create().showDialogSafely(activity)
            }
        })
    }

    companion object {
        /**
         * Used before the settings request; calls onPrimaryClick only when the activity implements
         * ClickDelegate.
         */
        private fun dismissDelegateLoading(activity: ActivityBase) { if (activity is ClickDelegate) activity.onPrimaryClick() }
    }

    /**
     * Button listener for the no-access dialog on the success path; it only dismisses, and a null
     * dialog is ignored.
     */
    object NoAccessDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, arg1: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Button listener for the dialog shown when the settings request fails; it dismisses in the
     * same way as NoAccessDialogClickListener.
     */
    object NoAccessDialogClickListenerB : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, arg1: Int) {
            dialog?.dismiss()
        }
    }
}
