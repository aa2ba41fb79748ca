/*
 * Shows the pending-payment screen for an add-on as a TariffChangeFragment. It is built through
 * newInstance, which stores the product and payment screen in the arguments bundle under
 * ARG_PRODUCT and ARG_RESULT_SCREEN_OBJECT.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import com.ixvoza.mCare.model.PaymentScreen
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.utils.SerializableHolder

class AddonPendingPaymentFragment : TariffChangeFragment() {

    override fun getTitle(): String {
        // Uses the result screen title's string form if it is non-empty, then its key, then the
        // fixed pending-payment text.
        return resultScreen?.titleScreen?.toString()?.takeIf { it.isNotEmpty() }
                ?: resultScreen?.titleScreen?.key
                ?: getText("texts.screen.subscribe.addon.pending.payment.title")
    }
    companion object FragmentFactory {

        @JvmStatic
        fun newInstance(product: Product, operationResult: PaymentScreen): AddonPendingPaymentFragment {
            return AddonPendingPaymentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ARG_PRODUCT", SerializableHolder(product))
                    putParcelable("ARG_RESULT_SCREEN_OBJECT", operationResult)
                }
            }
        }
    }



    /**
     * Cancel just closes with the default result.
     */
    override fun handleCancel() {
        closeWithDefault()
    }

}
