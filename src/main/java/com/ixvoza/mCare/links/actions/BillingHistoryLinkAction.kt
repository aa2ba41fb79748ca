/*
 * Fetches the billing history and opens BillingHistoryFragment with the returned items, or shows a
 * dialog built from the response's operation result when the call reports an error. If the
 * activity implements ClickDelegate, it gets onPrimaryClick before the request and
 * onSecondaryClick in either callback. The success path starts the screen straight from its
 * callback, while the error path posts a Runnable to the UI thread, which builds and shows a
 * one-button dialog.
 */
package com.ixvoza.mCare.links.actions

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BillingHistoryRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.RecordItemsResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.BillingHistoryFragment
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingHistoryLinkAction : OffersLinkAction<BillingHistoryFragment>(BillingHistoryFragment::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening BillingHistoryLinkAction action...")

        (activity as? ClickDelegate)?.onPrimaryClick()

        // The request needs no input besides this action, and the initializer leaves it unchanged.
        BillingHistoryRequest(this).requestTask(BillingHistoryRequestInit)
            .setResultListenerWithRetention(BillingHistoryOpenCallback(activity, link), true)
            .setErrorListener(BillingHistoryResultCallback(activity, this))
    }

    companion object {

        private object BillingHistoryRequestInit : (BillingHistoryRequest) -> Unit {

            override fun invoke(requestTask: BillingHistoryRequest) = Unit

        }

        private class BillingHistoryOpenCallback(private val activity: ActivityBase, private val link: Link) : ServiceCallTask.ServiceCallListener<RecordItemsResponse> {

            override fun onServiceCallResult(task: ServiceCallTask<RecordItemsResponse>, result: RecordItemsResponse) {
                val response = result as RecordItemsResponse

                (activity as? ClickDelegate)?.onSecondaryClick()

                // A fresh Bundle is built here, so the bundle passed to performActivityAction does
                // not reach the history screen.
                Bundle().run {
                    // When items is null, the key is left out but the screen still starts.
                    response.items?.let {
                        putParcelableArrayList("ARG_BILLING_HISTORY_MOVEMENTS", it)
                    }

                    MenuActivity.start(activity, link.action, BillingHistoryFragment::class.java, this)
                }
            }

        }

        /**
         * Although the name says result, this class is registered as the error listener. It keeps
         * the link action only to supply the dialog's screen name.
         */
        private class BillingHistoryResultCallback(private val activity: ActivityBase, private val linkAction: BillingHistoryLinkAction) :
            ServiceCallTask.ServiceCallListener<RecordItemsResponse> {

            override fun onServiceCallResult(task: ServiceCallTask<RecordItemsResponse>, result: RecordItemsResponse) {
                val response = result as RecordItemsResponse

                (activity as? ClickDelegate)?.onSecondaryClick()

                // Building the dialog inside runOnUiThread keeps it on the activity's UI thread,
                // whichever thread delivers the error.
                activity.runOnUiThread(BillingHistoryDialogRunnable(response, activity, linkAction))
            }

        }

        private class BillingHistoryDialogRunnable(private val response: RecordItemsResponse, private val activity: ActivityBase,
                                                   private val linkAction: BillingHistoryLinkAction) : Runnable {

            override fun run() {
                // Without an operation result no dialog appears, even though the click delegate
                // has already been notified.
                val operationResult = response.operationResult ?: return

                MCareDialog.MCareDialogBuilder(activity)
                    .setScreenName(linkAction.getPageName())
                    .setTitle(when {
                        // The isLocalFallbackFromRequest flag moves the text up one field. When it
                        // is true, the title is title and the message is description. When it is
                        // false, description becomes the title and subDescription the message.
                        operationResult.isLocalFallbackFromRequest -> operationResult.title?.toString()
                        else -> operationResult.description?.toString()
                    })
                    .setMessage(when {
                        operationResult.isLocalFallbackFromRequest -> operationResult.description?.toString()
                        else -> operationResult.subDescription?.toString()
                    })
                    .setNegativeButton(when (operationResult.buttons?.getOrNull(0)) {
                        // The label comes from the first button if one exists and has a label. A
                        // missing first button or a null label both fall back to the
                        // "texts.inapp.ok" text.
                        null -> StringUtils.getText("texts.inapp.ok")
                        else -> operationResult.buttons?.get(0)?.label?.toString() ?: StringUtils.getText("texts.inapp.ok")
                    }, BillingHistoryDialogRunnable.DialogDismissListener())
                    .create().show()
            }

            private class DialogDismissListener : DialogInterface.OnClickListener {

                /**
                 * The dialog's only button just closes the dialog and starts nothing else.
                 */
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog?.dismiss()
                }

            }

        }

    }

}
