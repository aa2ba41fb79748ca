/*
 * Shows a form for editing the maximum amount of an automatic card payment and sends the new limit
 * for processing. onCreateView builds the form and prefills it from the session's stored credit
 * card info, which is kept in automaticPaymentData. onViewCreated obtains CardPaymentViewModel and
 * observes its action and result streams. A continue click validates the field and passes the
 * amount in cents, or no limit when the field is empty, to the view model. Any action emission
 * shows loading, and the result leaves this screen before showing a success or error overlay.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.BillingSettingsAutomaticPayment
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.models.CardPaymentViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Displays the form to edit the automatic payment max amount
 * */
class EditAutomaticPaymentDataNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * These lateinit views are assigned in onCreateView and the view model in onViewCreated;
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var continueBtn: MCareButton
    private lateinit var amountInputLayout: TextInputLayout
    private lateinit var amountInputEditText: TextInputEditText
    private lateinit var automaticPaymentViewModel: CardPaymentViewModel

    /**
     * Needed to modify autopay data
     * */
    private var automaticPaymentData: BillingSettingsAutomaticPayment? = null

    /**
     * Called when the continue button is clicked
     * */
    private fun onContinueClicked(it: View) {
        // Returns -1 for an empty field, a positive cent amount for valid input, or null after
        // showing a field error.
        val validatedAmount = validateAmount()

        // The click is tracked whatever the validation outcome, so invalid submissions are counted
        // too.
        getUdlService().trackClick(
            getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONTINUE_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA),
        )

        // A null result sends nothing. The -1 empty sentinel fails amount > 0 and goes out as a
        // null limit. The !! throws NullPointerException if the session held no card info or it
        // had no payment method details.
        validatedAmount?.let { amount ->
            automaticPaymentViewModel.payWithAutomaticPaymentLimit(
                automaticPaymentData?.automaticPaymentId,
                if (amount > 0) amount else null,
                automaticPaymentData?.paymentMethodDetails!!,
            )
        }
    }

    /**
     * Called when the view model emits an action
     * */
    private fun onPaymentDataUpdated(it: Any?) {
        // The emitted value is ignored; any action emission only hides the keyboard and shows
        // loading.
        hideKeyboardAndShowLoading()
    }

    /**
     * Updates view when operation result is received
     * */
    private fun onOperationResult(payload: CardPaymentViewModel.ResultPayload?) {
        // Navigation back happens before the null check, so even a null payload closes this
        // screen.
        goBack()

        payload?.let { payload ->

            val activity = requireActivity()
            // The operation result is changed in place below, so button overrides show up in the
            // overlay built from it.
            val plainText = payload.operationResult

            //Override the action of all result buttons with the back-to-link deep link
            arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                plainText.buttons?.forEach { button ->
                    button.action =
                        DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                    AppLogger.logDebug(
                        AppLogger.LogCategory.UI,
                        "BackToLink overrides operationResult button action to [${button}.action]",
                    )
                }
            }

            //Prepare overlay data with appropriate tracking config
            showOperationResultOverlay(
                activity,
                operationResult = plainText,
                screenContext = getUdlService().createScreenContextFromEvent(
                    if (payload.success) {
                        // The overlay's screen tracking event depends on payload.success: the
                        // success event here, the error event otherwise.
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA_SUCCESS
                    } else {
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA_ERROR
                    },
                ),
            ) {
                //Show editable data in overlay
                if (payload.success) {
                    // Only a successful result gets the HTML summary of card mask, last four
                    // digits, expiry date and limit; an error overlay shows the operation result
                    // unchanged.
                    setHtmlDescription(
                        buildString {
                            append("<b>")
                            append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.bankcard"))
                            append("</b><br/>")
                            append(payload.card.mask)
                            append(" ")
                            append(payload.card.lastFourDigits)
                            append("<br/>")
                            append("<b>")
                            append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.expirationdate"))
                            append("</b><br/>")
                            append(payload.card.expirationDate)
                            append("<br/>")
                            append("<b>")
                            append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.maxamount"))
                            append("</b><br/>")

                            // A null maxAmount shows the "not defined" text instead of a formatted
                            // amount, matching a request sent with no limit.
                            append(
                                payload.maxAmount?.let {
                                    StringUtils.formatAmount(it, true)
                                } ?: StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.detail.notdefined"),
                            )
                        },
                    )
                }
            }
        }
    }

    /**
     * Validates amount and shows error if needed
     * @returns -1 if value in amountInputEditText is null or empty
     * @return null if validation failed otherwise amount in cents
     * */
    private fun validateAmount(): Int? {
        return when {
            // An empty field is allowed and clears any earlier error, so the user can remove the
            // limit.
            amountInputEditText.text.isNullOrEmpty() -> {
                amountInputLayout.error = null
                amountInputLayout.isErrorEnabled = false
                -1
            }

            // parseCents is called again when returning; a parsed value of zero or below falls
            // through to the error branch.
            amountInputEditText.parseCents() > 0 -> {
                amountInputLayout.error = null
                amountInputLayout.isErrorEnabled = false
                amountInputEditText.parseCents()
            }

            else -> {
                // Setting the error text plus isErrorEnabled makes the layout show the message
                // under the field.
                amountInputLayout.error =
                    StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.create.maxamount.error")
                amountInputLayout.isErrorEnabled = true
                null
            }
        }
    }

    /**
     * Creates fragment main view
     * */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view =
            inflater.inflate(R.layout.mva10_nav_quick_action_edit_automatic_payment_data_fragment,
                container,
                false)

        //Populate view instances
        continueBtn = view.findViewById(R.id.edit_automatic_payment_continue_btn)

        // The apply block stores the layout in its field and sets the hint text, starting with the
        // error display off.
        view.findViewById<TextInputLayout>(R.id.edit_automatic_payment_maxamount_layout)
            .apply {
                amountInputLayout = this
                hint =
                    StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.edit.maxamount.hint")
                isErrorEnabled = false
            }

        // The edit text gets a euro sign drawable at the start and the ic_saving icon at the end.
        view.findViewById<TextInputEditText>(R.id.edit_automatic_payment_maxamount_edittext)
            .apply {
                amountInputEditText = this
                //Display euro symbol before amount
                setCompoundDrawables(AutoScaleTextDrawable(this,
                    "\u20ac",
                    false,
                    true),
                    null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_saving),
                    null)
            }

        //Get current limit amount
        automaticPaymentData = Session.getInstance().creditCardInfo
        // A zero or negative stored limit leaves the field empty. If the user continues without
        // typing, the request is sent with no limit.
        automaticPaymentData?.maxAmount?.let { maxAmount ->
            if (maxAmount.toInt() > 0) {
                // The stored limit is used as a cent value to fill the field, so the user edits
                // the current limit.
                amountInputEditText.setAmountFromCents(maxAmount.toInt())
            }
        }

        amountInputEditText.addDecimalInputFilter()
        // The watcher is added after the prefill, so filling in the stored limit does not fire it.
        amountInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Any edit hides the error display; validateAmount sets it again on the next
                // continue click if the input is still invalid.
                amountInputLayout.isErrorEnabled = false
            }
        })

        //Add on click listeners
        continueBtn.setOnClickListener { onContinueClicked(it) }

        // Session Tracking
        getUdlService().trackScreen(
            getUdlService().createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA),
            this)

        // The view model is not set yet; it is created in onViewCreated, which runs after this
        // view is returned.
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Set view model listener
        automaticPaymentViewModel =
            ViewModelProvider(this)[CardPaymentViewModel::class.java].also {
                // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so
                // they never touch views that are gone.
                it.getAction().observe(viewLifecycleOwner) { data -> onPaymentDataUpdated(data) }
                // Each result emission runs onOperationResult, which navigates back and shows the
                // overlay.
                it.getResult().observe(viewLifecycleOwner) { data -> onOperationResult(data) }
            }
    }
}
