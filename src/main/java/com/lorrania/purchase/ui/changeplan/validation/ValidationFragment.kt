/*
 * Hosts the confirmation step of the plan change by inflating a ValidationBinding tied to a
 * PlanValidationViewModel, marking the progress at CONFIRM and reacting to the view model's
 * streams. Loading toggles a spinner, submit hides the keyboard, resend clears the PIN view, and a
 * PIN pushed by the view model is written into that view. A product order or an error is handed to
 * purchaseConfig. Most streams carry SingleEvent values that are acted on only when consume
 * returns a value.
 */
package com.lorrania.purchase.ui.changeplan.validation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.lorrania.foundation.extensions.hideKeyPad
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.ui.mva10layout.MVA10PinView
import com.lorrania.foundation.vo.SingleEvent
import com.lorrania.purchase.PurchaseIds
import com.lorrania.purchase.databinding.ValidationBinding
import com.lorrania.purchase.ui.changeplan.base.BaseChangePlanFragment
import com.lorrania.purchase.ui.changeplan.base.ChangePlanViewModelFactory
import com.lorrania.purchase.ui.changeplan.progress.ProgressStep
import com.lorrania.purchase.vo.productOrder.ProductOrderData

class ValidationFragment : BaseChangePlanFragment() {

    /**
     * The factory builds the view model from changePlanId and shoppingCartId, read when the view
     * model is first accessed.
     */
    private val viewModel by viewModels<PlanValidationViewModel> {
        ChangePlanViewModelFactory(changePlanId, shoppingCartId)
    }

    override fun onCreateContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        // Inflating with attachToRoot true adds the layout straight into container, so nothing
        // needs returning.
        ValidationBinding.inflate(inflater, container, true).apply {
            // The view lifecycle owner stops the binding from observing LiveData once the view is
            // destroyed.
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@ValidationFragment.viewModel
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressController.setCurrentStep(ProgressStep.CONFIRM)

        // Subscribe to loading states
        viewModel.isLoading.observe(viewLifecycleOwner) {
            handleLoading(it)
        }

        // Handle Submit attempts
        viewModel.getSubmitEvent().observe(viewLifecycleOwner) {
            hideKeyboard(view, it)
        }

        // Handle Resend attempts
        viewModel.getResendEvent().observe(viewLifecycleOwner) {
            resetPinView(view, it)
        }

        viewModel.getPinToValidateEvent().observe(viewLifecycleOwner) {
            showPinText(view, it)
        }

        // Show or hide the PIN error
        viewModel.getHasError().observe(viewLifecycleOwner) {
            showPinError(view, it)
        }

        // Product order received
        viewModel.getProductOrderResult().observe(viewLifecycleOwner) {
            handleProductOrder(view, it)
        }

        // Error handling
        viewModel.getErrorEvent().observe(viewLifecycleOwner) {
            handleError(view, it)
        }


        // The page view is tracked only after every observer has been attached.
        viewModel.trackPageView()
    }

    private fun handleLoading(show: Boolean) {
        if (show)
            showSpinner(Localizer.translate("purchase_change_plan_loading_screen_description"))
        else
            dismissSpinner()
    }

    private fun handleProductOrder(view: View, event: SingleEvent<ProductOrderData>) {
        // When consume yields null the method returns early, so the order reaches purchaseConfig
        // only when consume provides it.
        val productOrder = event.consume() ?: return
        purchaseConfig.onSuccess(view, productOrder)
    }

    private fun handleError(view: View, event: SingleEvent<Throwable>) {
        // Errors follow the same rule: only a value returned by consume is passed on.
        val error = event.consume() ?: return
        purchaseConfig.onError(view, error)
    }

    private fun showPinText(view: View, event: SingleEvent<String>) {
        val pinCode = event.consume() ?: return
        view.findViewById<MVA10PinView>(PurchaseIds.pinView)!!.setText(pinCode)
    }

    private fun showPinError(view: View, error: Boolean) {
        if (error) view.findViewById<MVA10PinView>(PurchaseIds.pinView)!!.setPinError(false)
    }

    private fun hideKeyboard(view: View, event: SingleEvent<Boolean>) {
        // Only whether the event yields a value matters here; the Boolean it carries is ignored.
        event.consume() ?: return
        // activity is null once the fragment is detached, and in that case the keyboard is left as
        // it is.
        activity?.let {
            it.hideKeyPad(view)
        }
    }

    private fun resetPinView(view: View, event: SingleEvent<Boolean>) {
        event.consume() ?: return
        // After a resend event, the digits already typed are cleared from the PIN view.
        view.findViewById<MVA10PinView>(PurchaseIds.pinView)!!.clearPin()
    }
}
