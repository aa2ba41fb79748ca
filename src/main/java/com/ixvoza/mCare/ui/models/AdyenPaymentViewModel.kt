/*
 * Runs the Adyen Drop-in checkout for three flows: card payment, card saving and Google Pay. Each
 * flow builds a DropInConfiguration and asks the backend for payment methods. On success it posts
 * a StartDropInPayload on `start` so an observer can launch Drop-in; on failure it posts a
 * DropInResultPayload on `result`. When Drop-in returns, handleDropInResult expects that
 * DropInResult together with the DropInMCarePayload the flow created, and turns it into a result
 * event. The DropInMCarePayload carries amount, type, target and nif through every step, and
 * postErrorResult uses it to pick the error texts.
 */
package com.ixvoza.mCare.ui.models

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.adyen.checkout.components.model.PaymentMethodsApiResponse
import com.adyen.checkout.components.model.paymentmethods.PaymentMethod
import com.adyen.checkout.core.exception.CheckoutException
import com.adyen.checkout.dropin.DropInConfiguration
import com.adyen.checkout.dropin.DropInResult
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.AdyenConfigurationFactory
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.GooglePayPaymentMethodsRequest
import com.ixvoza.mCare.model.requests.PaymentMethodsRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.json.JsonMapper
import org.json.JSONObject

class AdyenPaymentViewModel : ViewModel() {

    // region data types
    data class DropInMCarePayload(
        val amount: Int,
        val paymentType: PaymentType,
        val targetMsisdn: String?,
        val nif: String?
    )

    /**
     * isSuccess is false for every error path; operationResult then comes either from the backend
     * response or from the screen built in postErrorResult, and it may be null if the backend
     * sends none.
     */
    data class DropInResultPayload(
        val isSuccess: Boolean,
        val operationResult: ScreenContent?,
        val adyenPayload: DropInMCarePayload
    )

    /**
     * Posted only after the payment-methods request succeeds, so the configuration and the methods
     * it pairs with always come from the same flow.
     */
    data class StartDropInPayload(
        val configuration: DropInConfiguration,
        val paymentMethodsResponse: PaymentMethodsApiResponse,
        val adyenPayload: DropInMCarePayload
    )
    // endregion

    // region live data events

    private val eventChannel: SingleLiveEvent<Any> = SingleLiveEvent()
    val events: LiveData<Any> = eventChannel

    /**
     * Results from all three flows, and from handleDropInResult, arrive through this one channel;
     * observers tell flows apart by adyenPayload.
     */
    private val resultChannel: SingleLiveEvent<DropInResultPayload> = SingleLiveEvent()
    val result: LiveData<DropInResultPayload> = resultChannel

    private val startChannel: SingleLiveEvent<StartDropInPayload> = SingleLiveEvent()
    val start: LiveData<StartDropInPayload> = startChannel

    // endregion

    fun startSaveCardFlow(context: Context) {
        // Saving a card charges nothing, so amount is 0 and no target or nif is set; the SAVE_CARD
        // type later selects the memorize configuration and the save-card error texts.
        startCreditCardFlow(context, PaymentType.SAVE_CARD, 0, null, null)
    }

    fun startPaymentFlow(context: Context, amount: Int, targetMsisdn: String? = null, nif: String? = null) {
        startCreditCardFlow(context, PaymentType.PAYMENT, amount, targetMsisdn, nif)
    }

    fun startGooglePayFlow(activity: Activity, amount: Int, targetMsisdn: String? = null, nif: String? = null) {
        // Pending events are cleared before each new flow starts.
        eventChannel.clear()

        val mcarePayload = DropInMCarePayload(amount, PaymentType.GOOGLE_PAY, targetMsisdn, nif)

        val dropInConfiguration: DropInConfiguration
        try {
            // If the SDK rejects the configuration with a CheckoutException, an error result is
            // posted and no backend request is made.
            dropInConfiguration = AdyenConfigurationFactory().createGooglePayConfiguration(activity, amount)
        } catch (e: CheckoutException) {
            AppLogger.logDebugWithThrowable(LogCategory.MCARE, "startGooglePayPayment error creating configuration on SDK", e)
            postErrorResult(mcarePayload)
            return
        }

        // Only the target and amount are sent on this request; nif stays in mcarePayload and
        // travels with the result events.
        val googlePayPaymentMethodsRequest = GooglePayPaymentMethodsRequest(ScreenInfo()).requestTask {
            this.targetMsisdn = targetMsisdn
            this.amount = amount
        }.setResultListener { task, response ->
            AppLogger.logDebug(LogCategory.MCARE, "Adyen GooglePayPaymentMethodsRequest Success!")
            // The backend returns Adyen's payment-methods JSON as a string, which is parsed into
            // the SDK model; the payload is forced non-null here.
            val paymentMethodsApiResponse = PaymentMethodsApiResponse.SERIALIZER.deserialize(JSONObject((response as PaymentMethodsResponse).paymentMethodsPayload!!))
            // postValue lets the listener post from any thread; LiveData delivers the value on the
            // main thread.
            startChannel.postValue(StartDropInPayload(dropInConfiguration, paymentMethodsApiResponse, mcarePayload))
        }
        googlePayPaymentMethodsRequest.setErrorListener { task, response ->
            AppLogger.logDebug(LogCategory.MCARE, "Adyen GooglePayPaymentMethodsRequest Error.")
            // On error the backend's own operationResult is shown instead of the locally built
            // error screen.
            resultChannel.postValue(DropInResultPayload(false, (response as PaymentMethodsResponse).operationResult, mcarePayload))
        }
    }

    private fun startCreditCardFlow(context: Context, paymentType: PaymentType, amount: Int, targetMsisdn: String?, nif: String?) {
        eventChannel.clear()

        val mcarePayload = DropInMCarePayload(amount, paymentType, targetMsisdn, nif)

        val dropInConfiguration: DropInConfiguration
        try {
            // Only PAYMENT builds a configuration that carries the amount; any other type reaching
            // here, which is SAVE_CARD from the public entry points, gets the memorize
            // configuration, which takes no amount.
            dropInConfiguration = if (paymentType == PaymentType.PAYMENT) {
                AdyenConfigurationFactory().createPaymentCreditCardConfiguration(context, amount)
            } else {
                AdyenConfigurationFactory().createMemorizeCreditCardConfiguration(context)
            }
        } catch (e: CheckoutException) {
            AppLogger.logDebugWithThrowable(LogCategory.MCARE, "startCreditCardOperation error on SDK", e)
            postErrorResult(mcarePayload)
            return
        }

        val creditCardPaymentMethodsRequest = PaymentMethodsRequest(ScreenInfo()).requestTask {
            this.targetMsisdn = targetMsisdn
            this.amount = amount
            // Unlike the Google Pay request, this request also sends the payment type, so the
            // backend can tell a payment from a card save.
            this.paymentType = paymentType
        }.setResultListener { task, response ->
            AppLogger.logDebug(LogCategory.MCARE, "CreditCardPaymentMethodsRequest Success!")
            val paymentMethodsApiResponse = (PaymentMethodsApiResponse.SERIALIZER.deserialize(JSONObject((response as PaymentMethodsResponse).paymentMethodsPayload!!)))
            // Only the first returned method is renamed with the localized card title; if
            // paymentMethods is null, nothing is renamed and Drop-in still starts.
            val paymentMethod: PaymentMethod? = paymentMethodsApiResponse.paymentMethods?.get(0)
            paymentMethod?.name = StringUtils.getText("texts.mva10.adyen.creditcard.title")
            startChannel.postValue(StartDropInPayload(dropInConfiguration, paymentMethodsApiResponse, mcarePayload))
        }
        creditCardPaymentMethodsRequest.setErrorListener { task, response ->
            AppLogger.logDebug(LogCategory.MCARE, "CreditCardPaymentMethodsRequest Error. Will present OperationResult screen")
            resultChannel.postValue(DropInResultPayload(false, (response as PaymentMethodsResponse).operationResult, mcarePayload))
        }
    }

    /**
     * Expects the same DropInMCarePayload that came with the StartDropInPayload, so the result can
     * be matched to its flow and error texts chosen correctly.
     */
    fun handleDropInResult(dropInResult: DropInResult, adyenMCarePayload: DropInMCarePayload) {
        when (dropInResult) {
            is DropInResult.Finished -> {
                // A finished Drop-in returns the backend's final response as a JSON string;
                // success is read from its status code, not from Drop-in itself.
                val finishedResult = JsonMapper.getInstance().fromJson(dropInResult.result, BaseResponse::class.java)
                AppLogger.logDebug(LogCategory.MCARE, "handleDropInResult DropInResult.Finished: $dropInResult")
                resultChannel.postValue(DropInResultPayload(finishedResult.statusCodeEnum.isSuccess(), finishedResult.operationResult, adyenMCarePayload))
            }
            is DropInResult.Error -> {
                AppLogger.logDebug(LogCategory.MCARE, "handleDropInResult DropInResult.Error: $dropInResult")
                postErrorResult(adyenMCarePayload)
            }
            is DropInResult.CancelledByUser -> {
                // A user cancel posts nothing, so result observers get no event for it.
                AppLogger.logDebug(LogCategory.MCARE, "handleDropInResult DropInResult.CancelledByUser")
            }
        }
    }

    /**
     * Builds a local error screen when no backend screen exists. Texts are picked in this order:
     * SAVE_CARD first, then top-up texts when a targetMsisdn is set, otherwise pay-bill texts. For
     * example, a Google Pay flow with a target gets top-up texts, and one without a target gets
     * pay-bill texts.
     */
    private fun postErrorResult(adyenMCarePayload: DropInMCarePayload) {
        AppLogger.logDebug(LogCategory.MCARE, "Going to display Adyen Drop-in Error Operation Result Screen")

        val screenContent = ScreenContent()
        val button = ActionButton()
        if (adyenMCarePayload.paymentType == PaymentType.SAVE_CARD) {
            screenContent.description = GenericText("texts.mva10.payments.automatic.topup.card.adyensdk.result.error.title")
            screenContent.subDescription = GenericText("texts.mva10.payments.automatic.topup.adyensdk.result.error.message")
            button.label = GenericText("texts.mva10.payments.automatic.topup.adyensdk.result.error.button.ok")
        } else if (adyenMCarePayload.targetMsisdn != null) {
            screenContent.description = GenericText("texts.mva10.payments.topup.adyensdk.result.error.title")
            screenContent.subDescription = GenericText("texts.mva10.payments.topup.adyensdk.result.error.message")
            button.label = GenericText("texts.mva10.payments.topup.back")
        } else {
            screenContent.description = GenericText("texts.mva10.payments.paybill.adyensdk.result.error.title")
            screenContent.subDescription = GenericText("texts.mva10.payments.paybill.adyensdk.result.error.message")
            button.label = GenericText("texts.mva10.payments.paybill.back")
        }
        // The screen has a single main button whose action closes it.
        button.type = ActionButton.ButtonType.main
        button.action = ActionButton.ACTION_CLOSE
        screenContent.buttons = ArrayList(listOf(button))
        screenContent.type = OperationResultType.ERROR
        resultChannel.postValue(DropInResultPayload(false, screenContent, adyenMCarePayload))
    }
}
