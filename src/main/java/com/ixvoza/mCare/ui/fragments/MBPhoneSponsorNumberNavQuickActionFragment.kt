/*
 * Collects a sponsor's mobile number for a payment or top-up, taking the amount and an optional
 * target number from the fragment arguments. A non-null target number switches the texts,
 * analytics events and navigation routes to the top-up variant; otherwise the pay-bill variant is
 * used. The field is validated strictly on every edit. Continue re-checks it through sponsorNumber
 * and hands the amount, number and target to the view model's checkSponsor. Observers registered
 * in onViewCreated react to the view model's details and sponsor values by opening the
 * operation-result screen or the OTP step, carrying the original arguments forward.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.MbPhoneViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

class MBPhoneSponsorNumberNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Assigned in onViewCreated, after onCreateView has bound the views, so nothing in
     * onCreateView may read it; the continue click that uses it can only fire once the view
     * exists.
     */
    lateinit private var mbPhoneViewModel: MbPhoneViewModel
    private var paymentAmount: Int = 0
    /**
     * Non-null selects the top-up variant everywhere in this class; null selects pay bill.
     */
    private var targetMsisdn: String? = null

    lateinit private var sponsorNumberEditText: TextInputEditText
    lateinit private var sponsorNumberInputLayout: MVA10TextInputLayout

    /**
     * Lazy, so the adapter is first built when a contact click or an activity result touches it.
     */
    private val contactPicker: ExternalActivityRequestAdapter by lazy { ExternalActivityRequestFragmentAdapter(this@MBPhoneSponsorNumberNavQuickActionFragment) }

    private val contactPickerListener: ExternalActivityRequestAdapter.PhoneNumberListener = object : ExternalActivityRequestAdapter.PhoneNumberListener {
        override fun onPhoneNumberPicked(number: Int, contactNumber: String) {
            // Only a pick reported with number 0 fills the field; any other request number is
            // ignored.
            if (number == 0) {
                sponsorNumberEditText.apply {
                    setText(contactNumber)
                    // The cursor is moved to the end so further typing appends. Because setText
                    // fires the text watcher, a picked number is validated strictly straight away.
                    setSelection(contactNumber.length)
                }
            }
        }
    }

    /**
     * Yields the typed text only when it passes non-strict validation, otherwise null, which makes
     * onContinueClicked do nothing; reading it also toggles the error display.
     */
    private val sponsorNumber: String?
        get() {
            return if (validateSponsorNumber(false)) {
                sponsorNumberEditText.text.toString()
            } else null
        }

    private fun validateSponsorNumber(strict: Boolean): Boolean {
        val number = sponsorNumberEditText.text.toString()
        val isValid = ValidationUtils.isValidMobileNumber(number, strict)
        // Only switches the error on or off; its message is set once in onCreateView for the
        // active variant.
        sponsorNumberInputLayout.setErrorEnabled(!isValid)
        return isValid
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the contact picker can turn the returned contact into a call on
        // contactPickerListener.
        contactPicker.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.mva10_nav_quick_action_mb_phone_sponsor_number_fragment, container, false)

        // Bundle.getInt already returns 0 for an absent key; the elvis covers a fragment with no
        // arguments at all.
        paymentAmount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0
        targetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")

        rootView.apply {

            sponsorNumberEditText = findViewById(R.id.mbphone_sponsor_number_edittext)
            sponsorNumberInputLayout = findViewById(R.id.mbphone_sponsor_number_inputlayout)

            val continueButton = findViewById<MCareButton>(R.id.mbphone_sponsor_number_continue_btn)

            // The error message, button label and titles all come from the top-up or the pay-bill
            // text keys, chosen by whether a target number was passed.
            if (targetMsisdn != null) {
                sponsorNumberInputLayout.error = StringUtils.getText("texts.mva10.payments.topup.invalid.number")
                continueButton?.setTranslatedText("texts.mva10.payments.topup.button.continue")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_inputlayout_title)?.setSanitizedText("texts.mva10.payments.topup.mbphone.insert.number")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_amount_title)?.setSanitizedText("texts.mva10.payments.topup.mbphone.amount")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_inner_title)?.setSanitizedText("texts.mva10.payments.topup.mbphone.title")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_target_msisdn)?.apply {
                    // The {{number}} placeholder in the text is replaced by the target number.
                    setTextWithReplacements("texts.mva10.payments.topup.mbphone.targetmsisdn", mapOf("{{number}}" to targetMsisdn!!))
                    visibility = View.VISIBLE
                }
            } else {
                sponsorNumberInputLayout.error = StringUtils.getText("texts.mva10.payments.paybill.invalid.number")
                continueButton?.setTranslatedText("texts.mva10.payments.paybill.button.continue")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_inputlayout_title)?.setSanitizedText("texts.mva10.payments.paybill.mbphone.insert.number")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_amount_title)?.setSanitizedText("texts.mva10.payments.paybill.mbphone.amount")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_inner_title)?.setSanitizedText("texts.mva10.payments.paybill.mbphone.title")
                findViewById<MCareTextView>(R.id.mbphone_sponsor_number_target_msisdn)?.apply {
                    // The target-number line is hidden for pay bill, so no stale value shows.
                    visibility = View.GONE
                }
            }

            findViewById<MCareTextView>(R.id.mbphone_sponsor_number_amount).also { amount ->
                amount.text = StringUtils.formatAmount(paymentAmount, true)
            }

            findViewById<View>(R.id.mbphone_sponsor_number_contacts_btn).also { contactsButton ->
                contactsButton.setOnClickListener { onContactsClicked() }
            }

            sponsorNumberEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Strict mode runs on each change, including the programmatic setText from the
                    // contact picker.
                    validateSponsorNumber(true)
                }
            })

            // The click goes through onContinueClicked, which validates before tracking or sending
            // anything.
            continueButton.setOnClickListener { onContinueClicked() }

            // The screen view is tracked once per view creation, with the amount sent as a string,
            // for example 500 as "500".
            getUdlService().trackScreen(getUdlService().createScreenContextWithData(if (targetMsisdn != null) ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_NUMBER else ScreenEvent.PAGE_VIEW_PAY_MBPHONE_SPONSOR_NUMBER, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())), this@MBPhoneSponsorNumberNavQuickActionFragment)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // create view model
        mbPhoneViewModel = ViewModelProviders.of(this).get(MbPhoneViewModel::class.java)

        // The emitted value is ignored, so every emission triggers hideKeyboardAndShowLoading().
        mbPhoneViewModel.loading.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })

        mbPhoneViewModel.details.observe(viewLifecycleOwner, Observer {
            // goBack runs on every emission, null included; only a non-null result leads on to the
            // operation-result screen.
            goBack()
            it?.let { operationResult ->
                val navController = navController
                val arguments = Bundle()

                // Copying the fragment's own arguments keeps the amount and target number
                // available to the next screen.
                this@MBPhoneSponsorNumberNavQuickActionFragment.arguments?.let {
                    arguments.putAll(it)
                }

                arguments.putParcelable("OPERATION_RESULT", operationResult)

                // The error page event matches the variant, so the result screen reports under
                // top-up or pay bill.
                if (targetMsisdn != null) {
                    arguments.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_NUMBER_OPERATIONRESULT_ERROR, operationResult, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))
                } else {
                    arguments.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_PAY_MBPHONE_SPONSOR_NUMBER_OPERATIONRESULT_ERROR, operationResult, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))
                }

                // The same back flag is put on every forward navigation from both sponsor screens.
                arguments.putBoolean("nav_quick_action_back_enabled", true)
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, arguments)
            }
        })

        mbPhoneViewModel.sponsor.observe(viewLifecycleOwner, Observer {
            // As with details, goBack runs before the null check.
            goBack()
            if (it != null) {
                val navController = navController
                val arguments = Bundle()

                this@MBPhoneSponsorNumberNavQuickActionFragment.arguments?.let {
                    arguments.putAll(it)
                }
                // The sponsor number from the emitted value is added on top of the copied
                // arguments under ARG_SPONSOR_MSISDN.
                arguments.putString("ARG_SPONSOR_MSISDN", it.sponsorMsisdn)
                arguments.putBoolean("nav_quick_action_back_enabled", true)
                // The route is chosen from the emitted value's targetMsisdn, not from this
                // fragment's field.
                if (it.targetMsisdn != null) {
                    navController.navigate(R.id.action_topupMBPhoneSponsorNumber_to_topupMBPhoneSponsorOTP, arguments)
                } else {
                    navController.navigate(R.id.action_payMBPhoneSponsorNumber_to_payMBPhoneSponsorOTP, arguments)
                }
            }
        })
    }

    private fun onContactsClicked() {
        // The chosen contact comes back through onActivityResult and then contactPickerListener.
        contactPicker.pickNationalNumber(contactPickerListener)
    }

    private fun onContinueClicked() {
        // A null here means the number failed validation, so neither the click is tracked nor a
        // request made.
        sponsorNumber?.also {
            getUdlService().apply {
                trackClickOnly(createClickContextWithData(if (targetMsisdn != null) ScreenEvent.EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_SPONSOR_NUMBER else ScreenEvent.EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_SPONSOR_NUMBER, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))
            }
            // No navigation happens here; moving on is left to the observers set up in
            // onViewCreated.
            mbPhoneViewModel.checkSponsor(paymentAmount, it, targetMsisdn)
        }
    }

}
