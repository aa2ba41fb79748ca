/*
 * The bottom sheet collects a phone number and passes it to the caller. The number lives in
 * msisdn: it starts as the pre-fill, every edit overwrites it, and the call-me button hands it to
 * the callback. onViewCreated caps input at 9 characters and sets the starting button and field
 * state from the pre-fill. It then attaches a text watcher that re-validates each edit.
 * checkMsisdn returns one of three values: null while the number is incomplete, or true or false
 * once it has 9 characters. The field state is mapped from that value, and the button is enabled
 * only on true.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.BaseBottomSheetFragment
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.custom.ValidatedEditText
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Bottom sheet to get the MSISDN to call for "call me button"
 *
 * Takes the number to pre-fill and the callback that defines what to do with the msisdn
 */
class CallMeMsisdnDialogFragment(
        private var msisdn: String?,
        private val resultCallback: StringCallback
) : BaseBottomSheetFragment() {
    // The system recreates the fragment through this constructor, without the number and callback.
    constructor() : this(null, StringCallback { })

    /**
     * The callback gets the last text typed, or the pre-fill if the field was never edited. The
     * sheet then hides the keyboard and closes, even if state is already saved.
     */
    private fun onCallMeClicked(view: View) {
        resultCallback.onResult(msisdn)
        hideKeyboard()
        dismissAllowingStateLoss()
    }

    // Null when the number is missing or not yet 9 digits long
    private fun checkMsisdn(s: String?): Boolean? {
        // Example: "12345" has length 5 and yields null without calling ValidationUtils. A
        // 9-character string yields whatever isValidMobileNumber returns.
        return  s
                ?.takeIf { it.length == 9 }
                ?.let { ValidationUtils.isValidMobileNumber(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A sheet the system recreated has lost its callback, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        return inflater.inflate(R.layout.fragment_bottom_call_me_msisdn, container, false) as LinearLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phoneNumberEditText = view.findViewById<ValidatedEditText>(R.id.phoneNumberEditText)
        val callMeButton: MCareButton? = view.findViewById(R.id.callMeButton)
        callMeButton?.setOnClickListener { onCallMeClicked(it) }
        // The cap matches the only length checkMsisdn validates, so typing can never pass the
        // checked length.
        phoneNumberEditText.editText.filters = arrayOf(InputFilter.LengthFilter(9))
        phoneNumberEditText.setShowErrorTextView(false)
        // Only a valid pre-fill is shown and enables the button. Any other pre-fill is dropped,
        // leaving an empty field and a disabled button.
        if (ValidationUtils.isValidMobileNumber(msisdn)){
            callMeButton?.isEnabled = true
            phoneNumberEditText.setText(msisdn)
            phoneNumberEditText.setState(ValidatedEditText.ValidationState.VALID)
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Pre-fill number to call is valid, pre-filling the input...")
        } else {
            callMeButton?.isEnabled =  false
            phoneNumberEditText.setText(null)
            // The state comes from the rejected pre-fill rather than the now-empty text. A short
            // number gives null here, and an invalid 9-digit one gives false.
            phoneNumberEditText.setState(ValidatedEditText.toValidationState(checkMsisdn(msisdn)))
            // Focus is requested only when no number was supplied at all, not when a supplied one
            // was rejected.
            if (msisdn.isNullOrEmpty()) {
                phoneNumberEditText.editText.requestFocus()
            }
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Pre-fill number to call is not valid or is not provided! Input will be empty")
        }

        phoneNumberEditText.addTextWatcher(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                msisdn = s.toString()
                val isValid = checkMsisdn(msisdn)
                // Both null (incomplete) and false disable the button.
                callMeButton?.isEnabled = isValid == true

                // The state change is posted to run after this watcher callback returns, rather
                // than altering the view during the text-change dispatch.
                Handler().post { phoneNumberEditText.setState(ValidatedEditText.toValidationState(isValid)) }
            }
        })

    }
}
