/*
 * Shows the change-plan confirmation screen by inflating the summary layout bound to a
 * SummaryViewModel and filling three text views with translated HTML whose links go to the view
 * model's terms handler. It then reacts to the view model's LiveData. The loading flag toggles a
 * spinner, and error events go to purchaseConfig.onError. A non-empty fisId is passed to the link
 * handler, and a pin-code success event navigates to the pin-code destination with the shopping
 * cart id. All observers are registered against viewLifecycleOwner before onScreenShown sends the
 * page analytics event.
 */
package com.lorrania.purchase.ui.changeplan.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.vo.SingleEvent
import com.lorrania.purchase.PurchaseIds
import com.lorrania.purchase.databinding.ChangePlanSummaryBinding
import com.lorrania.purchase.ui.changeplan.base.BaseChangePlanFragment
import com.lorrania.purchase.ui.changeplan.base.ChangePlanViewModelFactory
import com.lorrania.purchase.ui.changeplan.progress.ProgressStep
import com.lorrania.purchase.ui.changeplan.utils.setHtmlWithLinks

class SummaryFragment : BaseChangePlanFragment() {

    /**
     * The view model is built by ChangePlanViewModelFactory from the base fragment's changePlanId
     * and is scoped to this fragment, so it outlives view recreation.
     */
    private val viewModel: SummaryViewModel by viewModels {
        ChangePlanViewModelFactory(changePlanId)
    }

    override fun onCreateContent(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?) {
        // With attachToParent set to true, the layout is added to parent here and the binding is
        // used only inside this block.
        with(ChangePlanSummaryBinding.inflate(inflater, parent, true)) {
            // The lifecycle owner lets the layout's LiveData bindings update while the view
            // exists.
            lifecycleOwner = viewLifecycleOwner
            setViewModel(requireViewModel())
            setFragmentManager(childFragmentManager)

            titleText.setHtmlWithLinks(
                Localizer.translate("texts.pos2pos.terms.and.conditions.first.text"),
                { _, text -> requireViewModel().termsLinkHandler?.onText(text!!) }
            )
            subtitleText.setHtmlWithLinks(
                Localizer.translate("texts.pos2pos.terms.and.conditions.first.checkbox.text"),
                { _, text -> requireViewModel().termsLinkHandler?.onText(text!!) }
            )
            footerText.setHtmlWithLinks(
                Localizer.translate("texts.pos2pos.terms.and.conditions.second.checkbox.text"),
                { _, text -> requireViewModel().termsLinkHandler?.onText(text!!) }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks CONFIRM as the current step of the progress indicator.
        progressController.setCurrentStep(ProgressStep.CONFIRM)

        viewModel.fisId.observe(viewLifecycleOwner) {
            handleFisId(it)
        }

        viewModel.proceedLoading.observe(viewLifecycleOwner) { show ->
            handleLoading(show)
        }

        viewModel.summaryError.observe(viewLifecycleOwner) { event ->
            handleSummaryError(view, event)
        }

        viewModel.shoppingCartError.observe(viewLifecycleOwner) { event ->
            handleShoppingCartError(view, event)
        }

        viewModel.pinCodeSuccess.observe(viewLifecycleOwner) { event ->
            handlePinCodeSuccess(view, event)
        }

        viewModel.pinCodeError.observe(viewLifecycleOwner) { event ->
            handlePinCodeError(view, event)
        }

        viewModel.onScreenShown()
    }

    private fun requireViewModel() = viewModel

    private fun handleFisId(fisId: String?) {
        // Null or empty ids are ignored, and a null linkHandler also skips the call.
        if (!fisId.isNullOrEmpty()) {
            requireViewModel().linkHandler?.onValueSelected(fisId)
        }
    }

    private fun handleLoading(loading: Boolean) {
        if (loading) {
            showSpinner(Localizer.translate("purchase_change_plan_loading_screen_description"))
        } else {
            dismissSpinner()
        }
    }

    private fun handleSummaryError(view: View, errorEvent: SingleEvent<Throwable>) {
        // consume() may return null, and then nothing is reported; the same applies to the other
        // error handlers.
        errorEvent.consume()?.let { purchaseConfig.onError(view, it) }
    }

    private fun handleShoppingCartError(view: View, errorEvent: SingleEvent<Throwable>) {
        errorEvent.consume()?.let { purchaseConfig.onError(view, it) }
    }

    private fun handlePinCodeSuccess(view: View, successEvent: SingleEvent<Boolean>) {
        // Only a consumed value of true navigates; false or null does nothing.
        if (successEvent.consume() == true) {
            navigateTo(
                view,
                PurchaseIds.pinCodeDestination,
                Bundle().apply {
                    // The cart id comes from the latest shoppingCart value and is null if no cart
                    // has arrived.
                    putString("shopping_cart_id_key", requireViewModel().shoppingCart.value?.id)
                }
            )
        }
    }

    private fun handlePinCodeError(view: View, errorEvent: SingleEvent<Throwable>) {
        errorEvent.consume()?.let { purchaseConfig.onError(view, it) }
    }
}
