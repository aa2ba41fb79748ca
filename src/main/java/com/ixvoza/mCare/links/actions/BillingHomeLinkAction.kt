/*
 * Opens the billing home screen only after three service calls have run one after another: last
 * movements, then billing status, then billing settings. Each success handler adds its data to one
 * shared Bundle and starts the next request, so the Bundle built in performActivityAction travels
 * through fetchStatusAndOpen to fetchBillingAndOpen. The activity, when it is a ClickDelegate,
 * gets onPrimaryClick at the start and onSecondaryClick at whichever step ends the chain. A
 * failure in the first two calls stops the chain with an error dialog; the last call opens the
 * screen on both success and error.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BillingLastMovementsRequest
import com.ixvoza.mCare.model.requests.BillingSettingsRequest
import com.ixvoza.mCare.model.requests.BillingStatusRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.MovementsResponse
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.model.responses.StatusItemsResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.BillingHomeFragment
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class BillingHomeLinkAction : OffersLinkAction<BillingHomeFragment>(BillingHomeFragment::class.java) {

    /**
     * Returns as soon as the first request is set up; the screen is opened later from a callback.
     */
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, extras: Bundle?) {
        AppLogger.logDebug(LogCategory.LINKS, "Opening BillingHomeFragment action...")

        // The delegate call is posted to the UI thread; its matching onSecondaryClick comes from
        // whichever callback ends the chain.
        activity.runOnUiThread {
            (activity as? ClickDelegate)?.onPrimaryClick()
        }
        requestTask(BillingLastMovementsRequest(this)) {}
            .setResultListener(ServiceCallListener<MovementsResponse> { _, response ->
                val getMovementsResponse = response as MovementsResponse
                // When the caller passed extras, that same Bundle is filled in place, so the
                // caller's object also gains the movements and status keys.
                val bundle = extras ?: Bundle()
                bundle.putParcelableArrayList("ARG_BILLING_LATEST_MOVEMENTS", getMovementsResponse.movements)
                fetchStatusAndOpen(link, activity, bundle)
            })
            .setErrorListener(MovementsErrorCallback(activity))
    }

    /**
     * Error path for the movements call: onSecondaryClick, then an error dialog titled with the
     * "texts.warning.title" language entry; no later request runs.
     */
    class MovementsErrorCallback(private val activity: ActivityBase) : ServiceCallListener<MovementsResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<MovementsResponse>?, response: MovementsResponse?) {
            val getMovementsResponse = response as MovementsResponse
            activity.runOnUiThread {
                (activity as? ClickDelegate)?.onSecondaryClick()
            }

            // Show error.
            UiMessageHelper.showErrorDialogIfFailed(activity, Session.getInstance(), Session.getInstance().getLanguageEntry("texts.warning.title"), getMovementsResponse)
        }
    }

    private fun fetchStatusAndOpen(link: Link, activity: ActivityBase, extras: Bundle) {

        // Runs only after movements arrived, so the Bundle already holds
        // ARG_BILLING_LATEST_MOVEMENTS when the status items are added.
        requestTask(BillingStatusRequest(this)) {}
            .setResultListener(ServiceCallListener<StatusItemsResponse> { _, response ->
                val getBillingStatusResponse = response as StatusItemsResponse
                extras.putParcelableArrayList("ARG_BILLING_STATUS_ITEMS", getBillingStatusResponse.statusItems)
                fetchBillingAndOpen(link, activity, extras)
            })
            .setErrorListener(StatusErrorCallback(activity))
    }

    /**
     * Same steps as MovementsErrorCallback, for the status call; the settings request is never
     * made.
     */
    class StatusErrorCallback(private val activity: ActivityBase) : ServiceCallListener<StatusItemsResponse> {
        override fun onServiceCallResult(task: ServiceCallTask<StatusItemsResponse>?, response: StatusItemsResponse?) {
            val getBillingStatusResponse = response as StatusItemsResponse
            activity.runOnUiThread {
                (activity as? ClickDelegate)?.onSecondaryClick()
            }

            // Show error.
            UiMessageHelper.showErrorDialogIfFailed(activity, Session.getInstance(), Session.getInstance().getLanguageEntry("texts.warning.title"), getBillingStatusResponse)
        }
    }

    /**
     * Registered as the error listener of the settings call; it still stores the response in the
     * Session and opens BillingHomeFragment, so a settings failure does not keep the screen from
     * opening.
     */
    class BillingOpenCallback(private val activity: ActivityBase, private val link: Link, private val extras: Bundle?) : ServiceCallListener<PaymentMethodsResponse2> {

        override fun onServiceCallResult(task: ServiceCallTask<PaymentMethodsResponse2>, response: PaymentMethodsResponse2) {
            val paymentMethodsResponse = response as PaymentMethodsResponse2
            activity.runOnUiThread {
                (activity as? ClickDelegate)?.onSecondaryClick()
            }
            // Billing info is stored in the Session before the menu activity starts.
            Session.getInstance().updateBillingInfo(paymentMethodsResponse)
            MenuActivity.start(activity, link.action, BillingHomeFragment::class.java, extras)
        }
    }

    private fun fetchBillingAndOpen(link: Link, activity: ActivityBase, extras: Bundle) {

        // Success and error both lead to MenuActivity.start with the Bundle holding movements and
        // status items.
        requestTask(BillingSettingsRequest(this)) {}
            .setResultListenerWithRetention(BillingOpenAltCallback(activity, link, extras), true)
            .setErrorListener(BillingOpenCallback(activity, link, extras))
    }

    /**
     * Success listener of the settings call; its body matches BillingOpenCallback.
     */
    class BillingOpenAltCallback(private val activity: ActivityBase, private val link: Link, private val extras: Bundle?) : ServiceCallListener<PaymentMethodsResponse2> {

        override fun onServiceCallResult(task: ServiceCallTask<PaymentMethodsResponse2>, response: PaymentMethodsResponse2) {
            val paymentMethodsResponse = response as PaymentMethodsResponse2
            activity.runOnUiThread {
                (activity as? ClickDelegate)?.onSecondaryClick()
            }
            Session.getInstance().updateBillingInfo(paymentMethodsResponse)
            MenuActivity.start(activity, link.action, BillingHomeFragment::class.java, extras)
        }
    }

}
