/*
 * Turns the inherited PIN screen into the sponsor OTP step of a payment or top-up. After the
 * parent builds the view, it rewrites the title, button and validation texts for the top-up or
 * pay-bill variant, chosen by topupTargetMsisdn, with the sponsor number in the title, and rebinds
 * Continue. A valid entry is tracked and sent to the view model's authenticateOtp. A token
 * observer then copies the fragment arguments, adds the sponsor token and navigates to the
 * matching PIN step. Two overrides supply the variant's operation-result error context and
 * page-view event.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView

class MBPhoneSponsorOTPNavQuickActionFragment : MBPhonePINNavQuickActionFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The parent inflates and binds the layout first; this block only overwrites texts and the
        // click handler on the same views.
        return super.onCreateView(inflater, container, savedInstanceState).also { rootView ->
            rootView.apply {
                val continueButton = findViewById<MCareButton>(R.id.mbphone_pin_continue_btn)
                val insertPinTitle = findViewById<MCareTextView>(R.id.mbphone_insert_pin_title)
                val validationLabel = findViewById<MCareTextView>(R.id.mbphone_pin_validation_label)

                if (topupTargetMsisdn != null) {
                    // The !! throws if sponsorMsisdn is null, so both variants require a sponsor
                    // number.
                    insertPinTitle?.setTextWithReplacements("texts.mva10.payments.topup.mbphone.otp.insert", mapOf("{{number}}" to sponsorMsisdn!!))
                    continueButton?.setTranslatedText("texts.mva10.payments.topup.mbphone.otp.submit.button")
                    validationLabel?.setSanitizedText("texts.mva10.payments.topup.mbphone.otp.invalid")
                } else {
                    insertPinTitle?.setTextWithReplacements("texts.mva10.payments.paybill.mbphone.otp.insert", mapOf("{{number}}" to sponsorMsisdn!!))
                    continueButton?.setTranslatedText("texts.mva10.payments.paybill.mbphone.otp.submit.button")
                    validationLabel?.setSanitizedText("texts.mva10.payments.paybill.mbphone.otp.invalid")
                }

                // A view holds a single click listener, so this replaces whatever Continue handler
                // the parent set.
                continueButton?.setOnClickListener { onSponsorOtpContinueClicked() }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after super, so it is added alongside the parent's observers on the same view
        // model.
        mbPhoneViewModel.token.observe(viewLifecycleOwner, Observer {
            goBack()
            it?.also {
                val navController = navController
                val actionId: Int
                // The PIN route follows the emitted value's targetMsisdn, for example a non-null
                // target leads to the top-up PIN step.
                if (it.targetMsisdn != null) {
                    actionId = R.id.action_topupMBPhoneSponsorOTP_to_topupMBPhonePIN
                } else {
                    actionId = R.id.action_payMBPhoneSponsorOTP_to_payMBPhonePIN
                }
                val arguments = Bundle()
                this@MBPhoneSponsorOTPNavQuickActionFragment.arguments?.let {
                    arguments.putAll(it)
                }
                // The token joins the copied arguments, so amount, sponsor and target from earlier
                // steps still reach the PIN step.
                arguments.putString("ARG_SPONSOR_TOKEN", it.sponsorToken)
                arguments.putBoolean("nav_quick_action_back_enabled", true)
                navController.navigate(actionId, arguments)
            }
        })
    }

    private fun onSponsorOtpContinueClicked() {

        // Nothing is tracked or sent unless the inherited validatePin accepts the entered code.
        if (validatePin()) {
            getUdlService().apply {
                trackClickOnly(createClickContextWithData(if (topupTargetMsisdn != null) ScreenEvent.EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_SPONSOR_OTP else ScreenEvent.EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_SPONSOR_OTP, mapOf(TrackingKey.AMOUNT to paymentAmount.toString())))
            }
            // Passes the amount, the entered code, the sponsor number and the optional target; the
            // !! again requires sponsorMsisdn.
            mbPhoneViewModel.authenticateOtp(paymentAmount, enteredPin, sponsorMsisdn!!, topupTargetMsisdn)
        }
    }

    /**
     * Picks the sponsor OTP error event for the variant and attaches the amount, for example 500
     * as "500".
     */
    override fun createOperationResultConfig(operationResult: ScreenContent): OperationResultNavQuickActionFragment.OperationResultUDLContext {

        if (topupTargetMsisdn != null) {
            return OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_OTP_OPERATIONRESULT_ERROR, operationResult, mapOf(TrackingKey.AMOUNT to paymentAmount.toString()))
        } else {
            return OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(ScreenEvent.PAGE_VIEW_PAY_MBPHONE_SPONSOR_OTP_OPERATIONRESULT_ERROR, operationResult, mapOf(TrackingKey.AMOUNT to paymentAmount.toString()))
        }
    }

    /**
     * Evaluated on each read, so it follows topupTargetMsisdn as it currently stands.
     */
    override val pageEvent: ScreenEvent
        get() = if (topupTargetMsisdn != null) ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_OTP else ScreenEvent.PAGE_VIEW_PAY_MBPHONE_SPONSOR_OTP
}
