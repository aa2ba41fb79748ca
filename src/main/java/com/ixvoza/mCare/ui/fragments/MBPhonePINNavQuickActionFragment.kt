/*
 * Shows the PIN entry step of an MB Phone payment and runs one of two flows: top-up when a target
 * MSISDN argument is present, bill payment otherwise. The same null check picks the texts, the
 * analytics events and the result screen config. onCreateView reads the arguments, fills in the
 * labels and stores the PIN reported by the pin view. On a button click it validates the PIN and
 * passes the payment data to MbPhoneViewModel. onViewCreated obtains that view model and observes
 * its loading and result streams, and the click handler depends on that assignment having
 * happened.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.lorrania.foundation.ui.mva10layout.MVA10PinView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.MbPhoneViewModel
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

open class MBPhonePINNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Holds the last complete PIN reported by the pin view and stays empty until the listener
     * fires, so a click before any entry fails validation.
     */
    protected var enteredPin = ""
    /**
     * A missing PAYMENT_AMOUNT key or a missing arguments bundle both give 0.
     */
    protected var paymentAmount: Int = 0
        private set
    /**
     * Null selects the bill payment flow and non-null selects top-up, here and in pageEvent and
     * createOperationResultConfig.
     */
    protected var topupTargetMsisdn: String? = null
        private set
    protected var sponsorMsisdn: String? = null
        private set
    /**
     * sponsorToken and nif are not shown on screen; they are only forwarded to
     * submitMbPhoneRequest.
     */
    private var sponsorToken: String? = null
    private var nif: String? = null

    protected lateinit var mbPhoneViewModel: MbPhoneViewModel
    private lateinit var mPINValidationLabel: MCareTextView
    private lateinit var mPinView: MVA10PinView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.mva10_nav_quick_action_mb_phone_pin_fragment, container, false)
        paymentAmount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0
        topupTargetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")
        sponsorMsisdn = arguments?.getString("ARG_SPONSOR_MSISDN")
        sponsorToken = arguments?.getString("ARG_SPONSOR_TOKEN")
        nif = arguments?.getString("TOPUP_NIF")
        mPINValidationLabel = rootView.findViewById(R.id.mbphone_pin_validation_label)
        mPinView = rootView.findViewById<View>(R.id.mbphone_pin_view) as MVA10PinView
        val button = rootView.findViewById<MCareButton>(R.id.mbphone_pin_continue_btn)
        val insertPinTitle = rootView.findViewById<MCareTextView>(R.id.mbphone_insert_pin_title)
        val payAmountTitle = rootView.findViewById<MCareTextView>(R.id.mbphone_pin_amount_title)
        val mbPhoneTitle = rootView.findViewById<MCareTextView>(R.id.mbphone_pin_inner_title)
        val targetMsisdn = rootView.findViewById<MCareTextView>(R.id.mbphone_pin_target_msisdn)
        val amount = rootView.findViewById<MCareTextView>(R.id.mbphone_pin_amount)

        // Only the top-up branch shows the target MSISDN line; the payment branch hides it.
        if (topupTargetMsisdn != null) {
            //topup MbPhone flow
            mPINValidationLabel.setSanitizedText("texts.mva10.payments.topup.mbphone.pin.invalid")
            button?.setTranslatedText("texts.mva10.payments.topup.mbphone.pin.submit.button")
            insertPinTitle?.setSanitizedText("texts.mva10.payments.topup.mbphone.pin.insert")
            payAmountTitle?.setSanitizedText("texts.mva10.payments.topup.mbphone.amount")
            mbPhoneTitle?.setSanitizedText("texts.mva10.payments.topup.mbphone.title")
            // The {{number}} placeholder in the translated text is replaced by the target MSISDN,
            // which the enclosing check has just found non-null.
            targetMsisdn?.setTextWithReplacements(
                "texts.mva10.payments.topup.mbphone.targetmsisdn",
                mapOf(
                    "{{number}}" to topupTargetMsisdn!!
                )
            )
            targetMsisdn?.visibility = View.VISIBLE
        } else {
            //payment MbPhone flow
            mPINValidationLabel.setSanitizedText("texts.mva10.payments.paybill.mbphone.pin.invalid")
            button?.setTranslatedText("texts.mva10.payments.paybill.mbphone.pin.submit.button")
            insertPinTitle?.setSanitizedText("texts.mva10.payments.paybill.mbphone.pin.insert")
            payAmountTitle?.setSanitizedText("texts.mva10.payments.paybill.mbphone.amount")
            mbPhoneTitle?.setSanitizedText("texts.mva10.payments.paybill.mbphone.title")
            targetMsisdn?.visibility = View.GONE
        }

        amount.text = StringUtils.formatAmount(paymentAmount, true)

        // Clears any digits left in the pin view before the listener is attached.
        mPinView.resetPin()
        mPinView.setOnPinEnteredListener(object : MVA10PinView.PinViewListener {
            override fun onPinEntered(verificationCode: String) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "MBPhone Pin entered")
                (requireActivity() as ActivityBase).hideKeyboard()
                KeyboardUtils.toggleKeyboard(context, mPinView)
                // The only assignment of enteredPin in this class, so the submitted PIN is always
                // the last one the view reported.
                enteredPin = verificationCode
            }
        })

        button.setOnClickListener {
            // An invalid PIN only shows the validation label. A valid one first tracks the click
            // with the amount, then submits.
            if (validatePin()) {
                getUdlService().trackClick(
                    getUdlService().createClickContextWithData(
                        if (topupTargetMsisdn != null) AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_PIN
                        else AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_PIN, mapOf(
                            AnalyticsTracker2.TrackingKey.AMOUNT to paymentAmount.toString()
                        )
                    )
                );
                // Arguments are passed in the order amount, PIN, target MSISDN, sponsor MSISDN,
                // sponsor token, nif; the nullable ones may be null depending on the flow.
                mbPhoneViewModel.submitMbPhoneRequest(
                    paymentAmount,
                    enteredPin,
                    topupTargetMsisdn,
                    sponsorMsisdn,
                    sponsorToken,
                    nif
                )
            }
        }

        // Tracked each time the view is created, using pageEvent, which subclasses may override.
        getUdlService().trackScreen(
            getUdlService().createScreenContextWithData(pageEvent, mapOf(
                AnalyticsTracker2.TrackingKey.AMOUNT to paymentAmount.toString())),
            this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment rather than to the
        // activity.
        mbPhoneViewModel = ViewModelProviders.of(this).get(
            MbPhoneViewModel::class.java
        )
        // Every loading emission triggers the same action whatever its value.
        mbPhoneViewModel.loading.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        mbPhoneViewModel.details.observe(
            viewLifecycleOwner,
            Observer { operationResult: ScreenContent? ->
                goBack()
                operationResult?.let { it ->
                    navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                        // Copies the original arguments first, so the result screen gets the
                        // amount and MSISDNs, and the keys put afterwards replace any same-named
                        // originals.
                        arguments?.let { originArgs -> this.putAll(originArgs) }
                        this.putParcelable("OPERATION_RESULT", it)
                        this.putParcelable("ARG_UDL_OPERATION_RESULT", createOperationResultConfig(it))
                        this.putBoolean("nav_quick_action_back_enabled", true)
                    })
                }
            })
    }

    /**
     * Accepts exactly four characters without checking that they are digits. For example, "123"
     * returns false and shows the label, while "1234" returns true and hides it.
     */
    protected fun validatePin() :Boolean{
        val isValidPin = try {
            enteredPin.length == 4
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Error at validation of PIN", e)
            false
        }
        mPINValidationLabel.visibility = (if (isValidPin) View.GONE else View.VISIBLE)
        return isValidPin
    }

    /**
     * Page view event for this screen, chosen by the flow; open so subclasses can report a
     * different screen.
     */
    protected open val pageEvent: AnalyticsTracker2.ScreenEvent
        protected get() = if (topupTargetMsisdn != null) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_PIN else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBPHONE_PIN

    /**
     * Builds the analytics context the result screen uses, pairing success and error page events
     * for the current flow with the amount as extra data.
     */
    protected open fun createOperationResultConfig(operationResult: ScreenContent) :
            OperationResultNavQuickActionFragment.OperationResultUDLContext {
        val successEvent: AnalyticsTracker2.ScreenEvent
        val errorEvent: AnalyticsTracker2.ScreenEvent
        if (topupTargetMsisdn != null) {
            successEvent  =
                                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_PIN_OPERATIONRESULT_SUCCESS
            errorEvent  =
                                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_PIN_OPERATIONRESULT_ERROR
        } else {
            successEvent  =
                                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBPHONE_PIN_OPERATIONRESULT_SUCCESS
            errorEvent  =
                                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PAY_MBPHONE_PIN_OPERATIONRESULT_ERROR
        }
        return OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
            successEvent,
            errorEvent,
            operationResult, mapOf(
                AnalyticsTracker2.TrackingKey.AMOUNT to paymentAmount.toString()
            )
        )
    }

    companion object
}
