/*
 * Sends one of three billing requests for a chosen card and reports the outcome to the screen
 * through a single result stream. Each pay method builds its request inside requestTask and then
 * attaches an error listener and a result listener. Both listeners post a ResultPayload that
 * carries the caller's amount and card, plus a success flag that tells which listener fired. The
 * action stream is cleared at the start of every pay call.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AutomaticPaymentMethodRequest
import com.ixvoza.mCare.model.requests.BillingAutomaticRequest
import com.ixvoza.mCare.model.requests.UpdateAutomaticAmountRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class CardPaymentViewModel: ViewModel() {

    private val actionSource = SingleLiveEvent<Any>()
    private val actionState: LiveData<Any> = actionSource

    private val resultSource = SingleLiveEvent<ResultPayload>()
    private val resultState: LiveData<ResultPayload> = resultSource

    fun getResult() = resultState

    fun getAction() = actionState

    /**
     * Sets both the amount limit and the card on a BillingAutomaticRequest; a null maxAmount is
     * passed unchanged to the request and to the payload.
     */
    fun payWithCardMaxAmount(maxAmount: Int?, card: CreditCard) {
        actionSource.clear()
        requestTask(BillingAutomaticRequest(ScreenInfo())) {
            this.maxAmount = maxAmount
            this.paymentMethod = card
        }.setErrorListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                // On the failure path the response is still read, so the screen gets the server's
                // operation result together with success = false.
                resultSource.postValue(ResultPayload(maxAmount, card, false, response.getOperationResult()))
            }
        }).setResultListener( object: ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                // postValue lets the listener run on any thread, and the screen receives the
                // payload later on the main thread.
                resultSource.postValue(ResultPayload(maxAmount, card, true, response.getOperationResult()))
            }
        })
    }

    /**
     * Sends the automatic payment id and the card; maxAmount is not put on the request and only
     * travels back in the payload so the screen can show it.
     */
    fun payWithAutomaticPayment(automaticPaymentId: String?, maxAmount: Int?, card: CreditCard) {
        actionSource.clear()
        requestTask(AutomaticPaymentMethodRequest(ScreenInfo())) {
            this.automaticPaymentId = automaticPaymentId
            this.paymentMethod = card
        }.setErrorListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                resultSource.postValue(ResultPayload(maxAmount, card, false, response.getOperationResult()))
            }
        }).setResultListener( object: ServiceCallTask.ServiceCallListener<BaseResponse> {
            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                resultSource.postValue(ResultPayload(maxAmount, card, true, response.getOperationResult()))
            }
        })
    }

    /**
     * Updates only the limit of an existing automatic payment; the card is not sent and appears in
     * the payload only so that every outcome has the same shape.
     */
    fun payWithAutomaticPaymentLimit(automaticPaymentId: String?, maxAmount: Int?, card: CreditCard) {
        actionSource.clear()
        requestTask(UpdateAutomaticAmountRequest(ScreenInfo())) {
            this.automaticPaymentId = automaticPaymentId
            this.maxAmount = maxAmount
        }.setErrorListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
                override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                    resultSource.postValue(ResultPayload(maxAmount, card, false, response.getOperationResult()))
                }
            }).setResultListener( object: ServiceCallTask.ServiceCallListener<BaseResponse> {
                override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                    resultSource.postValue(ResultPayload(maxAmount, card, true, response.getOperationResult()))
            }
        })
    }

    /**
     * Echoes the inputs of the call that produced it, so an observer can tell which card and
     * amount a result belongs to without keeping its own state.
     */
    data class ResultPayload(val maxAmount: Int?, val card: CreditCard, val success: Boolean, val operationResult: ScreenContent)
}
