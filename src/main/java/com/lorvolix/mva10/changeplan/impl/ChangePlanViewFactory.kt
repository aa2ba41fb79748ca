/*
 * Builds change-plan fragments, dialogs and views by delegating to the banner fragment, an
 * optional dialog factory and data-binding layouts. The caller supplies the dialog factory and the
 * payment method list provider. When either is null, the dialog is null and the disabled-payment
 * layout gets a null list. Inflated views are created without a parent and are not attached.
 */
package com.lorvolix.mva10.changeplan.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.lorrania.purchase.config.ViewFactory
import com.lorrania.purchase.databinding.EmptyLayoutBinding
import com.lorrania.purchase.databinding.PaymentMethodSummaryBindingBase
import com.lorrania.purchase.databinding.SummaryBaseBinding
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig
import com.lorrania.purchase.ui.changeplan.banner.ChangePlanBannerFragment
import com.lorrania.purchase.vo.BillingAccount
import com.lorrania.purchase.vo.PaymentMethod2
import com.lorvolix.mva10.changeplan.databinding.PaymentDisabledBinding
import com.lorvolix.mva10.changeplan.ui.PaymentMethod

class ChangePlanViewFactory(
    private var dialogFactory: ((String?) -> DialogFragment)?,
    private val listProvider: (() -> List<PaymentMethod>)?
) : ViewFactory {
    override fun createFragment(config: BannerConfig?, key: String?): Fragment {
        return ChangePlanBannerFragment.newInstance(config, key)
    }

    override fun createDialog(key: String?): DialogFragment? {
        // Returns null when no dialog factory was given.
        return dialogFactory?.invoke(key)
    }

    override fun createBannerView(
        context: Context,
        billingAccount: BillingAccount
    ): View {
        // The layout depends on whether the bill is presented as PDF
        return if (billingAccount.billStructure?.presentationMedia?.firstOrNull()?.name == "PDF") {
            EmptyLayoutBinding.inflate(LayoutInflater.from(context), null, false).root
        } else {
            // Any other or missing media name, including a null bill structure, inflates the
            // summary layout.
            SummaryBaseBinding.inflate(LayoutInflater.from(context), null, false).root
        }
    }

    override fun createSummaryView(context: Context, paymentMethod: PaymentMethod2): View {
        // Only the "DD" id gets the base summary; any other id shows the disabled layout with
        // methods from the provider.
        return if (paymentMethod.id == "DD") {
            PaymentMethodSummaryBindingBase.inflate(LayoutInflater.from(context), null, false).root
        } else {
            val binding = PaymentDisabledBinding.inflate(LayoutInflater.from(context), null, false)
            binding.paymentMethods = listProvider?.invoke()
            binding.root
        }
    }
}
