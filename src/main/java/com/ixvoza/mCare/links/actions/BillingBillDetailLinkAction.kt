/*
 * Opens the detail screen for one bill: reads the bill id from the incoming bundle, requests that
 * bill from the service, and on success starts MenuActivity with BillDetailFragment and the
 * response packed into the same bundle. If the activity implements ClickDelegate, it gets
 * onPrimaryClick before the request and onSecondaryClick from whichever callback fires, so the two
 * calls bracket the pending request. On failure the app shows an error dialog and does not
 * navigate.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.BillDetailPayload
import com.ixvoza.mCare.model.requests.BillRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.BillResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.BillDetailFragment
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingBillDetailLinkAction :
    OffersLinkAction<BillDetailFragment>(
        BillDetailFragment::class.java
    ) {
    override fun performActivityAction(
        link: Link,
        activity: ActivityBase,
        flipper: ViewFlipper?,
        bundle: Bundle?
    ) {
        AppLogger.logDebug(
            AppLogger.LogCategory.LINKS,
            "Opening BillingBillDetailLinkAction action..."
        )
        // An activity that does not implement ClickDelegate gets no click callbacks, but the
        // request still goes ahead.
        val clickDelegate = activity as? ClickDelegate
        clickDelegate?.onPrimaryClick()
        // A null bundle and a bundle without "EXTRA_BILL_ID" both give null here, and both end the
        // action before any request is made.
        val billId=bundle?.getString("EXTRA_BILL_ID")
        if (billId==null){
            AppLogger.logDebug(AppLogger.LogCategory.LINKS,"No BillID or no extras provided, will do nothing.")
            return
        }
        // The request carries this action and the bill id. The success listener is registered with
        // the retention flag set to true, and the error listener is set separately.
        BillRequest(this,billId).requestTask(BillDetailRequestInit)
            .setResultListenerWithRetention(BillDetailSuccessCallback(activity, bundle,billId, link), true)
            .setErrorListener(BillDetailErrorCallback(activity))

    }

    companion object{

        /**
         * Keeps the caller's bundle so that the new screen receives the original extras plus the
         * bill payload.
         */
        private class BillDetailSuccessCallback(
            private val activity: ActivityBase,
            private val bundle: Bundle?,
            private val billId:String,
            private val link: Link) : ServiceCallTask.ServiceCallListener<BillResponse> {

            override fun onServiceCallResult(
                task: ServiceCallTask<BillResponse>,
                result: BillResponse) {
                val response=result as BillResponse
                val clickDelegate=activity as? ClickDelegate
                clickDelegate?.onSecondaryClick()
                AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Will show BillingBillDetailFragment with the BillDetailPayload")
                // The bill id is only non-null when the bundle was present, so on this path the
                // payload is added to the caller's own bundle object, which is then handed on.
                bundle?.putParcelable("BILL_DETAIL", BillDetailPayload(response, billId ))

                MenuActivity.start(activity, link.action, BillDetailFragment::class.java,bundle)
            }

        }
        /**
         * Handles the error path with the same response type as success and passes the response to
         * the dialog helper.
         */
        private class BillDetailErrorCallback(private val activity: ActivityBase) : ServiceCallTask.ServiceCallListener<BillResponse> {

            override fun onServiceCallResult(
                task: ServiceCallTask<BillResponse>,
                result: BillResponse) {
                val response=result as BillResponse
                val clickDelegate=activity as? ClickDelegate
                clickDelegate?.onSecondaryClick()
                AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Failed to get a BillDetail. Will show popup.")
                // The helper receives the session, the warning title text and the whole response,
                // so it decides what the dialog shows.
                UiMessageHelper.showErrorDialogIfFailed(activity,
                    Session.getInstance(),
                    StringUtils.getText("texts.warning.title"),
                    response)
            }

        }
        /**
         * This no-op initializer sends the request exactly as it was constructed.
         */
        private object BillDetailRequestInit : (BillRequest) -> Unit {
            override fun invoke(requestTask: BillRequest) = Unit
        }
    }
}
