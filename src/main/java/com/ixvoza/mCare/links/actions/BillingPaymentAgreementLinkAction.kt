/*
 * Opens the payment agreement screen only after fetching the agreement from the backend. When the
 * activity is a ClickDelegate, it gets onPrimaryClick before BillingAgreementRequest is sent and
 * onSecondaryClick in whichever listener fires. On success, the response's agreement is added to
 * the argument bundle and MenuActivity starts PaymentAgreementFragment. On error, UiMessageHelper
 * shows a dialog with the warning title.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.requests.BillingAgreementRequest
import com.ixvoza.mCare.model.responses.AgreementResponse
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.PaymentAgreementFragment
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingPaymentAgreementLinkAction : OffersLinkAction<PaymentAgreementFragment>(PaymentAgreementFragment::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, argsBundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening BillingPaymentAgreementLinkAction action...")

        (activity as? ClickDelegate)?.onPrimaryClick()
        val request = BillingAgreementRequest(this)
        request
            .requestTask { }
            .setResultListener { _, result ->
                (activity as? ClickDelegate)?.onSecondaryClick()

                // A null incoming bundle is replaced with a fresh one. A non-null one is written
                // into directly, because apply returns the same object, so the caller's bundle
                // also gains the PAYMENT_AGREEMENT key.
                var bundle = argsBundle
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle = bundle.apply {
                    putParcelable("PAYMENT_AGREEMENT", (result as AgreementResponse).agreement)
                }
                MenuActivity.start(activity, link.getAction(), PaymentAgreementFragment::class.java, bundle)
            }.setErrorListener{ _, result ->
                (activity as? ClickDelegate)?.onSecondaryClick()

                UiMessageHelper.showErrorDialogIfFailed(activity,
                    Session.getInstance(),
                    Session.getInstance().getLanguageEntry("texts.warning.title"),
                    result as AgreementResponse)
            }
    }

}
