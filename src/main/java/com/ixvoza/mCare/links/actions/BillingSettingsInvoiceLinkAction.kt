/*
 * Opens the billing invoice settings screen only after fresh payment-method data has been fetched
 * and the user is shown to be allowed to change eBill options. A back-to URL found in the incoming
 * bundle is copied into it under "BACK_TO_LINK", and that bundle is forwarded to the fragment. The
 * request's success and error listeners both store the response in the session and end the click
 * state. The success path then either navigates or shows an access-denied dialog, and the error
 * path always shows that dialog.
 */
package com.ixvoza.mCare.links.actions

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.showDialogSafely
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BillingSettingsRequest
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.BillingSettingsInvoiceFragment
import com.ixvoza.mCare.utils.DeepLinkUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Passes the fragment class to the generic base so the base is typed to the invoice fragment this
 * action opens.
 */
class BillingSettingsInvoiceLinkAction : OffersLinkAction<BillingSettingsInvoiceFragment>(BillingSettingsInvoiceFragment::class.java)  {

    /**
     * Stateless singleton for the denied dialog's only button; it just closes the dialog, and a
     * null dialog is ignored.
     */
    private object DeniedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Same dismiss-only behaviour, used by the dialog shown when the request fails.
     */
    private object FallbackDeniedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Marks the click as started, enriches the bundle, then finishes asynchronously in one of the
     * two request listeners, each of which calls onSecondaryClick.
     */
    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening BillingSettingsInvoiceLinkAction action...")
        (activity as? ClickDelegate)?.onPrimaryClick()

        // With a null bundle nothing is copied, and null is later passed on to MenuActivity.start.
        bundle?.let {
            val contactId = DeepLinkUtils.getBackToUrl(it)
            // Only a non-empty back-to value is written, so an empty result leaves the bundle
            // unchanged.
            if (!StringUtils.isEmpty(contactId)) {
                it.putString("BACK_TO_LINK", contactId)
            }
        }

        // The trailing empty lambda adds no setup of its own; the outcome is handled only by the
        // chained result and error listeners.
        requestTask(BillingSettingsRequest(this)) {}.setResultListener { _, result ->
            val paymentMethodsResponse = result as PaymentMethodsResponse2

            // The session is updated before the eBill check below, so that check runs after this
            // response has been stored.
            Session.getInstance().updateBillingInfo(paymentMethodsResponse)

            (activity as? ClickDelegate)?.onSecondaryClick()

            // Allowed users navigate to the invoice fragment; everyone else stays on the current
            // screen and sees the denial dialog.
            if (Session.getInstance().canUseEBillOptions()) {
                MenuActivity.start(activity, link.action, BillingSettingsInvoiceFragment::class.java, bundle)
            } else {
                // Built with only a negative button, whose listener closes the dialog and does
                // nothing else.
                val dialog = MCareDialog.MCareDialogBuilder(activity)
                        .setScreenName(getPageName())
                        .setTitle(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.title"))
                        .setMessage(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.message"))
                        .setNegativeButton(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.button"), DeniedDismissListener)
                        .create()

                dialog.showDialogSafely(activity)
            }
        }.setErrorListener { _, response ->
            // On error the response is still stored and access is denied
            val fallbackPaymentMethodsResponse = response as PaymentMethodsResponse2

            // The error response is cast and stored the same way as a successful one.
            Session.getInstance().updateBillingInfo(fallbackPaymentMethodsResponse)

            (activity as? ClickDelegate)?.onSecondaryClick()

            // Uses the same title, message and button keys as the denial on the success path, so
            // both cases look identical to the user.
            val alert = MCareDialog.MCareDialogBuilder(activity)
                    .setScreenName(getPageName())
                    .setTitle(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.title"))
                    .setMessage(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.message"))
                    .setNegativeButton(StringUtils.getText("texts.mva10.billing.settings.invoice.access.denied.alert.button"), FallbackDeniedDismissListener)
                    .create()

            alert.showDialogSafely(activity)
        }
    }
}
