/*
 * Collects a phone number for an MB WAY request, either for a top-up (when a target msisdn
 * argument is present) or for a bill payment, and picks the texts and tracking events to match.
 * The number field is prefilled with the session msisdn when it passes as a mobile number, is
 * checked on every edit, and can be filled from a contact picker whose activity results are routed
 * through an adapter. Continue checks the number again without display, tracks the click and asks
 * the view model to submit. The view model's object updates show loading, and its threshold
 * updates carry the result that closes this screen and opens the result screen.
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
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.MbwayViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

class MBWayNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var mbWayViewModel: MbwayViewModel

    private lateinit var contactNumberInputLayout: MVA10TextInputLayout
    private lateinit var contactNumberEditText: TextInputEditText

    /**
     * Amount read from the PAYMENT_AMOUNT argument; stays 0 when the arguments or key are absent.
     */
    private var paymentAmount: Int = 0
    /**
     * A non-null value selects top-up mode everywhere: texts, visible target line, tracking
     * events, the submit call and the result tracking context.
     */
    private var topupTargetMsisdn: String? = null
    private var topupNif: String? = null

    /**
     * The lazy is kept as its own property so the adapter is only built on first use of
     * contactPicker, from a contacts click or an activity result.
     */
    private val contactPickerLazy = lazy { ExternalActivityRequestFragmentAdapter(this) }
    private val contactPicker: ExternalActivityRequestAdapter by contactPickerLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_mb_way_fragment, container, false)

        // getInt already yields 0 for a missing key; the elvis covers a fragment created with no
        // arguments.
        paymentAmount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0
        topupTargetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")
        topupNif = arguments?.getString("TOPUP_NIF")

        val numberInputLayout = view.findViewById<MVA10TextInputLayout>(R.id.mbway_number_inputlayout)
        val continueButton = view.findViewById<MCareButton>(R.id.mbway_continue_btn)
        val textTitle = view.findViewById<MCareTextView>(R.id.mbway_insert_number_title)
        val amountTitle = view.findViewById<MCareTextView>(R.id.mbway_amount_title)
        val textInnerTitle = view.findViewById<MCareTextView>(R.id.mbway_inner_title)
        val targetMsisdnTitle = view.findViewById<MCareTextView>(R.id.mbway_target_msisdn)
        val contactsButton = view.findViewById<View>(R.id.mbway_contacts_btn)
        val contactNumberTextField = view.findViewById<TextInputEditText>(R.id.mbway_number_edittext)
        val amountTextField = view.findViewById<MCareTextView>(R.id.mbway_amount)

        if (topupTargetMsisdn != null) {
            // Only the error text is set here; whether it is shown is toggled later by
            // validateContactNumber through setErrorEnabled.
            numberInputLayout?.error = StringUtils.getText("texts.mva10.payments.topup.invalid.number")
            continueButton?.setTranslatedText("texts.mva10.payments.topup.mbway.button.submit")
            textTitle?.setSanitizedText("texts.mva10.payments.topup.mbway.insert.number")
            amountTitle?.setSanitizedText("texts.mva10.payments.topup.mbway.amount")
            textInnerTitle?.setSanitizedText("texts.mva10.payments.topup.mbway.title")

            // Replaces the {{number}} placeholder with the target msisdn; the non-null assertion
            // holds because of the check above.
            targetMsisdnTitle?.setTextWithReplacements("texts.mva10.payments.topup.mbway.msisdn", mapOf(Pair("{{number}}", topupTargetMsisdn!!)))
            targetMsisdnTitle?.visibility = View.VISIBLE
        } else {
            numberInputLayout?.error = StringUtils.getText("texts.mva10.payments.paybill.invalid.number")
            continueButton?.setTranslatedText("texts.mva10.payments.paybill.mbway.button.submit")
            textTitle?.setSanitizedText("texts.mva10.payments.paybill.mbway.insert.number")
            amountTitle?.setSanitizedText("texts.mva10.payments.paybill.mbway.amount")
            textInnerTitle?.setSanitizedText("texts.mva10.payments.paybill.mbway.title")
            targetMsisdnTitle?.visibility = View.GONE
        }

        // Stored in lateinit fields so the text watcher, the contact listener and
        // validateContactNumber can reach them; this must happen before the prefill below, which
        // uses the field.
        this.contactNumberInputLayout = numberInputLayout
        this.contactNumberEditText = contactNumberTextField

        val currentMsisdn = Session.getInstance().msisdn
        // The prefill runs before the text watcher is attached, so it does not trigger validation
        // or show an error.
        if (ValidationUtils.isValidMobileNumber(currentMsisdn)) {
            contactNumberEditText.setText(currentMsisdn)
        }

        contactNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit validates with display on, turning the layout error on or off as the
                // text changes.
                validateContactNumber(true)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        amountTextField.text = StringUtils.formatAmount(paymentAmount, true)

        contactsButton.setOnClickListener { onContactsButtonClick(it) }
        continueButton.setOnClickListener { onContinueButtonClick(it) }

        // track screen
        val udlService = getUdlService()
        // Screen event follows the mode, with the amount sent as tracking data, e.g. an amount of
        // 500 is sent as "500".
        val screenEvent = if (topupTargetMsisdn != null) ScreenEvent.PAGE_VIEW_TOPUP_MBWAY_NUMBER else ScreenEvent.PAGE_VIEW_PAY_MBWAY_NUMBER
        val screenContextInfo = udlService.createScreenContextWithData(screenEvent,
                mapOf(Pair(TrackingKey.AMOUNT, paymentAmount.toString())))
        udlService.trackScreen(screenContextInfo, this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment; observers use the view lifecycle so they stop
        // when the view is destroyed.
        mbWayViewModel = ViewModelProviders.of(this).get(MbwayViewModel::class.java)
        mbWayViewModel.objectLiveData.observe(this.viewLifecycleOwner, Observer { onViewModelUpdated(it) })
        mbWayViewModel.thresholdLiveData.observe(this.viewLifecycleOwner, Observer { onOperationResult(it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the adapter match its own request code and deliver a picked number to
        // contactsListener.
        contactPicker.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    private fun onContactsButtonClick(v: View) {
        contactPicker.pickMobileNumber(contactsListener)
    }

    private fun onContinueButtonClick(v: View) {
        // The getter validates silently; an invalid number returns here, so nothing is tracked or
        // submitted.
        val validContactNumber = validContactNumber ?: return
        // track
        val udlService = getUdlService()
        val clickEvent = if (topupTargetMsisdn != null) ScreenEvent.EVENT_CLICK_CONTINUE_AT_TOPUP_MBWAY_NUMBER else ScreenEvent.EVENT_CLICK_CONTINUE_AT_PAY_MBWAY_NUMBER
        val screenInfo = udlService.createClickContextWithData(clickEvent,
                mapOf(Pair(TrackingKey.AMOUNT, paymentAmount.toString())))
        udlService.trackClick(screenInfo)
        // submit the MB WAY request
        mbWayViewModel.submitMbway(paymentAmount, validContactNumber, topupTargetMsisdn, topupNif)
    }

    private fun onViewModelUpdated(`object`: Any?) {
        // Any object update, whatever its value, hides the keyboard and shows loading.
        hideKeyboardAndShowLoading()
    }

    private fun onOperationResult(operationResult: ScreenContent?) {
        // Runs first for every result, so a null result only closes this screen without opening
        // the result screen.
        goBack()
        if (operationResult != null) {
            // continue to operation result screen
            val navController = navController
            val arguments = Bundle()
            val parentArgs = this.arguments
            if (parentArgs != null) {
                // Copies this fragment's own arguments (amount, target msisdn, nif) so the result
                // screen receives them too.
                arguments.putAll(parentArgs)
            }
            arguments.putParcelable("OPERATION_RESULT", operationResult)
            // The success and error page events follow the mode; the factory is given both, plus
            // the result and the amount.
            if (topupTargetMsisdn != null) {
                arguments.putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_TOPUP_MBWAY_OPERATIONRESULT_SUCCESS,
                                ScreenEvent.PAGE_VIEW_TOPUP_MBWAY_OPERATIONRESULT_ERROR,
                                operationResult,
                                mapOf(Pair(TrackingKey.AMOUNT, paymentAmount.toString()))))
            } else {
                arguments.putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_PAY_MBWAY_OPERATIONRESULT_SUCCESS,
                                ScreenEvent.PAGE_VIEW_PAY_MBWAY_OPERATIONRESULT_ERROR,
                                operationResult,
                                mapOf(Pair(TrackingKey.AMOUNT, paymentAmount.toString()))))
            }
            // Lets the user go back from the result screen.
            arguments.putBoolean("nav_quick_action_back_enabled", true)
            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, arguments)
        }
    }

    /**
     * Computed on each access, so it always reflects the current field text.
     */
    private val validContactNumber: String?
        get() {
            val isValid = validateContactNumber(display = false)
            return if (isValid) contactNumberEditText.text.toString() else null
        }

    private fun validateContactNumber(display: Boolean): Boolean {
        // The display flag is passed to the validator; the continue path passes false while typing
        // passes true.
        val isValid = ValidationUtils.isValidInternationalPhoneNumber(contactNumberEditText.text.toString(), display)
        // Error shown exactly when the number fails, cleared once it passes.
        contactNumberInputLayout.setErrorEnabled(!isValid)
        return isValid
    }

    private val contactsListener = object : ExternalActivityRequestAdapter.PhoneNumberListener {
        override fun onPhoneNumberPicked(resultCode: Int, contactNumber: String) {
            // Only result code 0 fills the field; setText fires the text watcher, so the picked
            // number is validated with display, and the cursor is moved to its end.
            if (resultCode == 0) {
                contactNumberEditText.setText(contactNumber)
                contactNumberEditText.setSelection(contactNumber.length)
            }
        }
    }

}
