/*
 * Runs a PayPal top-up in two server steps around the PayPal SDK. requestPaypalTokenWithAmount
 * fetches a token, stores the target, amount and nif, and posts a launch payload with a euro
 * PayPalRequest for the UI to start the SDK. The SDK's outcome comes back through
 * onPaymentMethodNonce, onPaypalCanceled or onPaypalError. A nonce sends the payment request using
 * the stored fields, and every server reply or local error is posted as a ScreenContent on
 * operationResult. The token call must succeed before a nonce arrives, or the payment goes out
 * with amount 0 and null target and nif.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.PayPalPaymentRequest
import com.ixvoza.mCare.model.requests.PayPalTokenRequest
import com.ixvoza.mCare.model.responses.TokenResponse2
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE
import java.text.DecimalFormat

class PaypalViewModel : ViewModel() {

    /**
     * Set only in the token success path and read when the nonce arrives. The amount is in cents.
     */
    private var targetMsisdn: String? = null
    private var amount: Int = 0
    private var nif: String? = null

    /**
     * Cleared at the start of both server calls.
     */
    private val startSource  = SingleLiveEvent<Any>()
    val startEvents : LiveData<Any> = startSource

    private val cancelSource  = SingleLiveEvent<Any>()
    val cancelEvents : LiveData<Any> = cancelSource

    private  val operationResultEvents = SingleLiveEvent<ScreenContent>()
    val operationResult : LiveData<ScreenContent> = operationResultEvents

    private val launchEvents = SingleLiveEvent<PaypalLaunchPayload>()
    val launchPayload : LiveData<PaypalLaunchPayload> = launchEvents


    data class PaypalLaunchPayload(val payPalRequest: PayPalRequest, val token: String?)

    /**
     * Despite its name, this sends the payment request with the nonce. Inside the block, `this` is
     * the request object, so the assignments fill its fields. Success and error both post the
     * response's operation result, so the UI shows a result screen either way.
     */
    private fun requestPaypalToken(amount: Int, nonce: String, targetMsisdn: String?, nif: String?) {
        startSource.clear()

        val serviceCallTask = requestTask(PayPalPaymentRequest(ScreenInfo())) {
            this.targetMsisdn = targetMsisdn
            this.amount = amount
            this.nonce = nonce
            this.nif = nif
        }

        serviceCallTask.setErrorListener { _, result -> operationResultEvents.postValue(result.operationResult) }
                .setResultListener { _, result -> operationResultEvents.postValue(result.operationResult) }
    }

    /**
     * Builds a local error screen from text keys, with one main button that closes. No server call
     * is made.
     */
    private fun showPaypalErrorResult() {
        AppLogger.debug(MCARE, "Going to display Paypal SDK Error Operation Result Screen")
        val content = ScreenContent().apply {
            val button = ActionButton()
            description = GenericText("texts.payments.mva10.topup.paypalsdk.result.error.title")
            subDescription = GenericText("texts.payments.mva10.topup.paypalsdk.result.error.message")
            button.label = GenericText("texts.mva10.payments.topup.back")
            button.type = ActionButton.ButtonType.main
            button.action = ActionButton.ACTION_CLOSE
            buttons = arrayListOf(button)
            type = OperationResultType.ERROR
        }
        operationResultEvents.postValue(content)
    }

    fun onPaypalCanceled() {
        AppLogger.debug(MCARE, "PayPal canceled.")
        // Carries no payload; observers treat the event itself as the signal.
        cancelSource.postValue(null)
    }

    fun onPaypalError(exception: Exception?) {
        AppLogger.warn(MCARE, "PayPal error.", exception)
        showPaypalErrorResult()
    }

    fun onPaymentMethodNonce(paymentMethodNonce: PaymentMethodNonce?) {
        AppLogger.debug(MCARE, "PayPal paymentMethodNonce received.")
        // A null or empty nonce shows the local error screen and does not call the server.
        if (paymentMethodNonce?.nonce.isNullOrEmpty()) {
            showPaypalErrorResult()
        } else {
            requestPaypalToken(amount, paymentMethodNonce?.nonce ?: "", targetMsisdn, nif)
        }
    }

    /**
     * The amount arrives in cents, and the stored fields are updated only once the token reply
     * succeeds.
     */
    fun requestPaypalTokenWithAmount(amount: Int, targetMsisdn: String?, nif: String?) {
        startSource.clear()
        val serviceCallTask = requestTask(PayPalTokenRequest(ScreenInfo())) {
            this.targetMsisdn = targetMsisdn
            this.amount = amount
        }

        // The result is cast to TokenResponse2 in both listeners. On error, only its operation
        // result is forwarded.
        serviceCallTask.setErrorListener { _, result ->
            val response = result as TokenResponse2
            AppLogger.debug(MCARE, "PaypalToken Error. Will present OperationResult screen")
            operationResultEvents.postValue(response.operationResult)
        }.setResultListener { _, result ->
            val response = result as TokenResponse2
            try {
                // The pattern "#.##" with a forced '.' separator formats cents as euros regardless
                // of device locale. For example, 1050 gives "10.5", 1000 gives "10" and 1234 gives
                // "12.34".
                val decimalFormat = DecimalFormat("#.##")
                val decimalFormatSymbols = decimalFormat.decimalFormatSymbols
                decimalFormatSymbols.decimalSeparator = '.'
                decimalFormat.decimalFormatSymbols = decimalFormatSymbols

                // Stored here so the later onPaymentMethodNonce call has the values to send.
                this.targetMsisdn = targetMsisdn
                this.amount = amount
                this.nif = nif

                val parsedAmount = decimalFormat.format(amount.toDouble() / 100)
                // A fixed EUR one-time sale request. Only the amount and the locale code vary.
                val payPalRequest = PayPalRequest(parsedAmount).currencyCode("EUR")
                        .intent("sale")
                        .userAction("commit")
                        .localeCode(AppPreferences.getLocale().countryLocaleCode)
                launchEvents.postValue(PaypalLaunchPayload(payPalRequest, response.token))
            } catch (exception: Exception) {
                AppLogger.error(MCARE, "PayPal Error preparing Braintree fragment paypalrequest. ", exception)
            }
        }
    }
}
