/*
 * Shows the automatic card payment held in the session's credit card info and lets the user edit
 * or deactivate it. populateContent fills in the masked number, expiry date, maximum amount and
 * brand icon. It wires the edit button to a bottom sheet and the deactivate button to a
 * confirmation dialog. Confirming passes the automatic payment id to the ResultViewModel set up in
 * onViewCreated, whose signal shows a loader and whose result hides it and opens an
 * operation-result overlay. A successful result hides both action buttons, and each screen, dialog
 * and click is reported to the analytics tracker.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.EditAutomaticPaymentSheet
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.models.ResultViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.DeepLinkManager

class AutomaticPaymentDetailsFragment : BaseMenuFragment() {

    private lateinit var rootView: ViewGroup

    private lateinit var editButton: MCareButton

    private lateinit var deactivateButton: MCareButton


    /**
     * Assigned in onViewCreated; the confirm action of the deactivate dialog calls it, so it must
     * be set before that dialog can be confirmed.
     */
    private lateinit var viewModel: ResultViewModel

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.billing.automatic.payments.creditcard.details.title")
    }

    /**
     * No subheader is added, so the header group is left as the base class provides it.
     */
    override fun populateSubheader(inflater: LayoutInflater, headerViewGroup: ViewGroup?) {}

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot set to true, inflate returns the container itself, so rootView is the
        // container with the layout added as a child.
        rootView = inflater.inflate(R.layout.mva10_fragment_automatic_payment_details, container, true) as ViewGroup

        val bankIbanTypeView: MCareTextView = rootView.findViewById(R.id.automatic_payment_details_ibantype_value)
        val bankMaxAmountView: MCareTextView = rootView.findViewById(R.id.automatic_payment_details_maxamount_value)
        val bankExpireDateView: MCareTextView = rootView.findViewById(R.id.automatic_payment_details_expiredate_value)
        val drawableCardView: MCareImageView = rootView.findViewById(R.id.automatic_payment_details_icon)
        editButton = rootView.findViewById(R.id.automatic_payment_details_button)
        deactivateButton = rootView.findViewById(R.id.automatic_payment_details_cancel_button)

        // The card data is read once from the session singleton when the content is built, and
        // each field below reaches it through safe calls.
        val bankCardDataDTO = Session.getInstance().creditCardInfo

        bankIbanTypeView.text = "${bankCardDataDTO?.paymentMethodDetails?.mask} ${bankCardDataDTO?.paymentMethodDetails?.lastFourDigits}"
        bankExpireDateView.text = bankCardDataDTO?.paymentMethodDetails?.expirationDate

        // A present max amount is formatted by StringUtils.formatAmount; when the amount or the
        // whole card data is null, the elvis branch shows the not-defined text key instead.
        bankCardDataDTO?.maxAmount?.let {
            bankMaxAmountView.text = StringUtils.formatAmount(it, true)
        } ?: bankMaxAmountView.setSanitizedText("texts.mva10.billing.automatic.payments.creditcard.detail.notdefined")

        // The brand picks the icon: "mc" gives the Mastercard drawable, "visa" the Visa one, and
        // any other value or null falls back to the generic card icon.
        drawableCardView.setImageDrawableById(requireContext(), when (bankCardDataDTO?.paymentMethodDetails?.brand){
            "mc" -> R.drawable.ic_mastercard
            "visa" -> R.drawable.ic_visa
            else -> R.drawable.ic_tray_myaccount_credit_card
        })

        editButton.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_EDIT_AT_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS), this)

            // Editing happens in a separate sheet shown on the activity under the tag
            // EditAutomaticPayment; this fragment does not observe its outcome.
            EditAutomaticPaymentSheet().showDialogFragment(requireActivity(), "EditAutomaticPayment")
        }

        deactivateButton.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_DISABLE_AT_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS), this)

            (ConfirmationDialogBuilder()
                    .setTitle("texts.mva10.billing.automatic.payments.creditcard.disable.title")
                    .setSubTitle("texts.mva10.billing.automatic.payments.creditcard.disable.subtitle")
                    .setPrimaryButton("texts.mva10.billing.automatic.payments.creditcard.disable.confirm")
                    .setSecondaryButton("texts.mva10.billing.automatic.payments.creditcard.disable.cancel")
                    .setPrimaryAction(ButtonListener {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_CONFIRM_AT_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT), this)

                        // Starts the deactivation request with the payment id, which may be null,
                        // then dismisses the dialog at once; progress and outcome arrive later
                        // through the observers registered in onViewCreated.
                        viewModel.submitRequest(bankCardDataDTO?.automaticPaymentId)
                        it.dismiss()
                    })
                    .setSecondaryAction(ButtonListener {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_CANCEL_AT_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT), this)

                        it.dismiss()
                    })
                    .setPageView(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT))
                    .build()).showDialogFragment(activity, "DisableDirectDebitDialog")

        }
        // The details page view is tracked each time the content is populated, after both
        // listeners are set.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS), this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance and its live data are returned
        // for as long as the fragment's scope lasts.
        viewModel = ViewModelProviders.of(this).get(ResultViewModel::class.java)
        // Every signal emission only shows the loader; the emitted value is ignored.
        viewModel.signalView.observe(viewLifecycleOwner){ showLoader() }
        viewModel.resultsView.observe(viewLifecycleOwner) {
            // The loader is hidden on every result, even a null one, before the null check runs.
            hideLoading()
            it?.let {
                val operationResultType = it.operationResult

                // A back-to link replaces the action of every result button
                arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                    operationResultType.buttons?.forEach { button ->
                        button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [${button.action}]")
                    }
                }
                // The overlay's page view depends on success: exactly true tracks the success
                // event, while false or null tracks the error event.
                showOperationResultOverlay(requireActivity(), operationResult = operationResultType,
                    screenContext = analyticsTracker.createScreenContextFromEvent(
                        if(it.success == true) {
                            ScreenEvent.PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT_SUCCESS
                        }else{
                            ScreenEvent.PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT_ERROR
                        })
                ) {
                    // After the overlay callback, a success hides edit and deactivate so neither
                    // action is offered again on this screen.
                    if (it.success == true) {
                        setButtonVisible(false)
                    }
                }
            }
        }
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * GONE rather than INVISIBLE, so the buttons also give up their layout space.
     */
    private fun setButtonVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        editButton.visibility = visibility
        deactivateButton.visibility = visibility
    }

}
