/*
 * Shows an ATM payment reference (entity, reference, amount) and sends it by SMS to a number the
 * user enters. onCreateView reads the arguments, picks top-up or bill-payment texts and analytics
 * events by whether a target msisdn was passed, prefills the SMS number, and wires the copy and
 * send buttons. onViewCreated gets the ReferenceViewModel. It then observes the model's loading
 * trigger and its result, and the result leads to the operation result screen. The send button's
 * listener uses the view model set in onViewCreated, which runs before the user can tap anything.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.ReferenceViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

/**
 * Shows the entity, reference and amount of an ATM payment reference and lets the user
 * send them by SMS. Navigates to the operation result once the request completes.
 */
class MBReferenceNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Set in onCreateView; the text watcher and the send button read its text to validate the
     * number.
     */
    private lateinit var mSMSInputEditText: TextInputEditText
    private lateinit var mSMSInputLayout: MVA10TextInputLayout
    /**
     * Assigned in onViewCreated, not onCreateView, so it must not be used while the view is being
     * built.
     */
    private lateinit var mbReferenceViewModel: ReferenceViewModel

    /**
     * Stays 0 when the arguments or the key are missing, because Bundle.getInt also returns 0 for
     * an absent key.
     */
    private var paymentAmount = 0
    /**
     * Non-null selects the top-up variant everywhere in this class: texts, analytics events and
     * the result context. Null selects bill payment.
     */
    private var topupMsisdn: String? = null

    private var entity: String? = null
    private var reference: String? = null

    /**
     * Copies the given text as a plain-text clip and shows a short toast only when a message is
     * given.
     */
    private fun copyToClipboard(text: String?, toastMessage: String?) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text label", text)
        clipboard.setPrimaryClip(clip)
        if (toastMessage != null) Toast.makeText(requireContext(), toastMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mva10_nav_quick_action_mb_reference_fragment, container, false)

        // Arguments are read on every view creation, so the fields always match the current
        // arguments.
        paymentAmount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0
        topupMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")
        entity = arguments?.getString("ARG_ENTITY")
        reference = arguments?.getString("ARG_REFERENCE")

        mSMSInputEditText = root.findViewById(R.id.mbref_sms_number_edittext)
        mSMSInputLayout = root.findViewById(R.id.mbref_sms_number_inputlayout)

        val sendSmsButton = root.findViewById<MCareButton>(R.id.mbref_send_sms_btn)

        val smsNumberTitle = root.findViewById<MCareTextView>(R.id.mbref_sms_number_title)
        val innerTitle = root.findViewById<MCareTextView>(R.id.mbref_inner_title)
        val expirationDisclaimer = root.findViewById<MCareTextView>(R.id.mbref_expiration_disclaimer)
        val amountTitle = root.findViewById<MCareTextView>(R.id.mbref_entry_amount_title)
        val referenceTitle = root.findViewById<MCareTextView>(R.id.mbref_entry_reference_title)
        val entityTitle = root.findViewById<MCareTextView>(R.id.mbref_entry_entity_title)
        val targetMsisdn = root.findViewById<MCareTextView>(R.id.mbref_target_msisdn)

        val entityEdt = root.findViewById<MCareTextView>(R.id.mbref_entry_entity)
        val referenceEdt = root.findViewById<MCareTextView>(R.id.mbref_entry_reference)
        val amountEntry = root.findViewById<MCareTextView>(R.id.mbref_entry_amount)
        val amount = root.findViewById<MCareTextView>(R.id.mbref_amount)

        val entityCopyImageButton = root.findViewById<ImageView>(R.id.mbref_entry_entity_image_copy)
        val referenceCopyImageButton = root.findViewById<ImageView>(R.id.mbref_entry_reference_image_copy)

        // Top-up variant: shows the target number line and uses top-up texts. The else branch uses
        // bill-payment texts and hides that line.
        if (topupMsisdn != null) {
            // Only the message is chosen here; validateSmsNumber decides when the error is
            // enabled.
            mSMSInputLayout.error = StringUtils.getText("texts.mva10.payments.topup.invalid.number")
            sendSmsButton?.setTranslatedText("texts.mva10.payments.topup.atm.sms.button.send")
            smsNumberTitle?.setSanitizedText("texts.mva10.payments.topup.atm.sms.number.title")
            innerTitle?.setSanitizedText("texts.mva10.payments.topup.atm.title")
            expirationDisclaimer?.setSanitizedText("texts.mva10.payments.topup.atm.expiration.disclaimer")
            amountTitle?.setSanitizedText("texts.mva10.payments.topup.atm.amount")
            referenceTitle?.setSanitizedText("texts.mva10.payments.topup.atm.reference")
            entityTitle?.setSanitizedText("texts.mva10.payments.topup.atm.entity")
            // The !! is needed because a mutable property cannot be smart cast. The value was
            // checked non-null just above.
            targetMsisdn?.setTextWithReplacements("texts.mva10.payments.topup.atm.targetmsisdn", mapOf("{{number}}" to topupMsisdn!!))
            targetMsisdn?.visibility = View.VISIBLE
        } else {
            mSMSInputLayout.error = StringUtils.getText("texts.mva10.payments.paybill.invalid.number")
            sendSmsButton?.setTranslatedText("texts.mva10.payments.paybill.atm.sms.button.send")
            smsNumberTitle?.setSanitizedText("texts.mva10.payments.paybill.atm.sms.number.title")
            innerTitle?.setSanitizedText("texts.mva10.payments.paybill.atm.title")
            expirationDisclaimer?.setSanitizedText("texts.mva10.payments.paybill.atm.expiration.disclaimer")
            amountTitle?.setSanitizedText("texts.mva10.payments.paybill.atm.amount")
            referenceTitle?.setSanitizedText("texts.mva10.payments.paybill.atm.reference")
            entityTitle?.setSanitizedText("texts.mva10.payments.paybill.atm.entity")
            targetMsisdn?.visibility = View.GONE
        }

        entityEdt.text = entity
        referenceEdt.text = reference
        // Both amount views show the same formatted value of paymentAmount.
        amountEntry.text = StringUtils.formatAmount(paymentAmount, true)
        amount.text = StringUtils.formatAmount(paymentAmount, true)

        // Prefill the SMS number with the session's own number when it is a valid mobile number
        val session = Session.getInstance()
        // The account number is preferred over the SIM msisdn. The field stays empty when
        // neither is a valid mobile number.
        if (ValidationUtils.isValidMobileNumber(session.userAccountNumber)) {
            mSMSInputEditText.setText(session.userAccountNumber)
        } else if (ValidationUtils.isValidMobileNumber(session.simMsisdn)) {
            mSMSInputEditText.setText(session.simMsisdn)
        }

        // Revalidates after every edit, passing true. The send button validates with false.
        mSMSInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validateSmsNumber(true)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        entityCopyImageButton.setOnClickListener {
            copyToClipboard(entity, StringUtils.getText("texts.mva10.payments.atm.copy.entity"))
        }

        referenceCopyImageButton.setOnClickListener {
            copyToClipboard(reference, StringUtils.getText("texts.mva10.payments.atm.copy.reference"))
        }

        // Nothing is tracked or requested while the number is invalid; getValidatedSmsText returns
        // null then.
        sendSmsButton.setOnClickListener {
            val validatedNumber = getValidatedSmsText()
            if (validatedNumber != null) {
                // The click event is picked by variant and carries the amount as a string, for
                // example "1000" for an amount of 1000.
                getUdlService().trackClick(
                    getUdlService().createClickContextWithData(if (topupMsisdn != null) AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SEND_SMS_AT_TOPUP_MBREFERENCE_SUCCESS
                                            else AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SEND_SMS_AT_PAY_MBREFERENCE_SUCCESS,
                        mutableMapOf(TrackingKey.AMOUNT to paymentAmount.toString())
                    )
                )

                // Passes the validated number together with all argument values. The results come
                // back through the observers set in onViewCreated.
                mbReferenceViewModel.requestRemoteReference(paymentAmount, validatedNumber, topupMsisdn, entity, reference)
            }
        }

        // Tracked once for each view creation, with the same variant choice and amount as the
        // click event.
        getUdlService().trackScreen(
            getUdlService().createScreenContextWithData(
                action = if (topupMsisdn != null) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBREFERENCE_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBREFERENCE_SUCCESS,
                context =  mutableMapOf(TrackingKey.AMOUNT to paymentAmount.toString())),
            this
        )

        return root
    }

    /**
     * Returns the field's raw text only when validateSmsNumber(false) accepts it, so callers get
     * either a valid number or null.
     */
    private fun getValidatedSmsText(): String? {
        return if (validateSmsNumber(false)) {
            mSMSInputEditText.text.toString()
        } else {
            null
        }
    }

    /**
     * Turns the layout's error on exactly when the number is invalid and returns the same verdict.
     * It is used both while typing and on send.
     */
    private fun validateSmsNumber(setOnlyIfInvalid: Boolean): Boolean {
        val isValidMobileNumber = ValidationUtils.isValidMobileNumber(mSMSInputEditText.text.toString(), setOnlyIfInvalid)
        mSMSInputLayout.isErrorEnabled = !isValidMobileNumber
        return isValidMobileNumber
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same model instance is returned for the fragment's
        // lifetime.
        mbReferenceViewModel = ViewModelProviders.of(this)[ReferenceViewModel::class.java]
        // The emitted value is ignored; any emission hides the keyboard and shows loading.
        mbReferenceViewModel.refreshTriggerData.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        // goBack runs for every emission, even a null result. Navigation to the result screen
        // happens only for a non-null result.
        mbReferenceViewModel.resultData.observe(viewLifecycleOwner, Observer { operationResult ->

            goBack()

            operationResult?.let {
                val bundle = Bundle()
                // Copies all original arguments so the result screen also receives the amount,
                // msisdn, entity and reference.
                arguments?.let { it1 -> bundle.putAll(it1) }
                bundle.putParcelable("OPERATION_RESULT", it)

                // Builds the result screen's analytics context from the variant's success and
                // error events, the result and the amount.
                if (topupMsisdn != null) {

                    bundle.putParcelable(
                        "ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBREFERENCE_SMS_OPERATIONRESULT_SUCCESS,
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBREFERENCE_SMS_OPERATIONRESULT_ERROR,
                            it,
                            mapOf(TrackingKey.AMOUNT to paymentAmount.toString())
                        )
                    )

                } else {
                    bundle.putParcelable(
                        "ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBREFERENCE_SMS_OPERATIONRESULT_SUCCESS,
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBREFERENCE_SMS_OPERATIONRESULT_ERROR,
                            it,
                            mapOf(TrackingKey.AMOUNT to paymentAmount.toString())
                        )
                    )
                }


                // Enables back navigation on the result screen.
                bundle.putBoolean("nav_quick_action_back_enabled", true)

                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
            }
        })
    }

    companion object
}
