/*
 * Sets up and edits automatic top-ups by building request objects, starting them through
 * requestTask and reporting each outcome as a ScreenContent on a LiveData that the screen
 * observes. The TopupPeriodicity passed in decides the request type. THRESHOLD sends a balance
 * threshold, and any other value sends a frequency with a day. New setups report on
 * thresholdLiveData, edits of amount or schedule on autoThresholdLiveData, and payment-method
 * changes on autoPaymentLiveData. Each submit first calls clear() on objectResults.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.TopupAutomaticRequest
import com.ixvoza.mCare.model.requests.TopupFrequencyRequest
import com.ixvoza.mCare.model.requests.TopupPaymentMethodRequest
import com.ixvoza.mCare.model.requests.TopupThresholdRequest
import com.ixvoza.mCare.model.requests.TopupThresholdUpdateRequest
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class AutomaticPaymentViewModel : ViewModel() {
    private val objectResults: SingleLiveEvent<Any> = SingleLiveEvent()
    val objectLiveData: LiveData<Any> = objectResults

    /**
     * Outcome of creating a new automatic top-up. Success and error both arrive here, so the
     * observer tells them apart only from the ScreenContent itself.
     */
    private val thresholdResult = SingleLiveEvent<ScreenContent>()
    val thresholdLiveData: LiveData<ScreenContent> = thresholdResult

    /**
     * Outcome of changing the amount or trigger of an existing automatic top-up.
     */
    private val autoThresholdResult = SingleLiveEvent<ScreenContent>()
    val autoThresholdLiveData: LiveData<ScreenContent> = autoThresholdResult

    /**
     * Outcome of replacing the card used by an existing automatic top-up.
     */
    private val autoPaymentResult = SingleLiveEvent<ScreenContent>()
    val autoPaymentLiveData: LiveData<ScreenContent> = autoPaymentResult

    /**
     * balanceOrDay is read by frequency. With THRESHOLD and 5 it becomes thresholdBalance = 5, and
     * with any other periodicity and 15 it becomes day = 15.
     */
    fun submitThresholdBalance(frequency: TopupPeriodicity, balanceOrDay: Int, targetMsisdn: String, amount: Int, payment: CreditCard, nif: String?) {
        objectResults.clear()

        if (frequency == TopupPeriodicity.THRESHOLD) {
            requestTask(TopupThresholdRequest(ScreenInfo())) {
                this.amount = amount
                this.nif = nif
                this.targetMsisdn = targetMsisdn
                this.paymentMethod = payment
                this.thresholdBalance = balanceOrDay
            }.apply {
                // postValue is used because listeners may run off the main thread. If several
                // posts happen before the main thread handles them, only the last is delivered.
                setErrorListener { _, result -> thresholdResult.postValue(result.operationResult) }
                setResultListener { _, result -> thresholdResult.postValue(result.operationResult) }

            }
        } else {
            requestTask(TopupAutomaticRequest(ScreenInfo())) {
                this.amount = amount
                this.nif = nif
                this.targetMsisdn = targetMsisdn
                // The periodicity travels as its string form, so the request carries whatever
                // toString() returns for that value.
                this.frequency = frequency.toString()
                this.paymentMethod = payment
                this.day = balanceOrDay
            }.apply {
                setErrorListener { _, result -> thresholdResult.postValue(result.operationResult) }
                setResultListener { _, result -> thresholdResult.postValue(result.operationResult) }

            }
        }
    }

    /**
     * Edits an existing top-up, with the same THRESHOLD versus schedule split as
     * submitThresholdBalance. The id and target number come from the existing AutomaticTopup. No
     * payment method or nif is sent, so a card change must go through
     * submitAutomaticPaymentMethod.
     */
    fun submitAutomaticThreshold(thresholdAutomaticPayment: AutomaticTopup, amount: Int, frequency: TopupPeriodicity, balanceOrDay: Int) {
        objectResults.clear()
        if (frequency == TopupPeriodicity.THRESHOLD) {
            requestTask(TopupThresholdUpdateRequest(ScreenInfo())) {
                this.amount = amount
                this.automaticPaymentId = thresholdAutomaticPayment.id
                this.targetMsisdn = thresholdAutomaticPayment.msisdn
                this.thresholdBalance = balanceOrDay
            }.apply {
                setErrorListener { _, result -> autoThresholdResult.postValue(result.operationResult) }
                setResultListener { _, result -> autoThresholdResult.postValue(result.operationResult) }

            }
        } else {
            requestTask(TopupFrequencyRequest(ScreenInfo())) {
                this.amount = amount
                this.automaticPaymentId = thresholdAutomaticPayment.id
                this.targetMsisdn = thresholdAutomaticPayment.msisdn
                this.frequency = frequency.toString()
                this.day = balanceOrDay
            }.apply {
                setErrorListener { _, result -> autoThresholdResult.postValue(result.operationResult) }
                setResultListener { _, result -> autoThresholdResult.postValue(result.operationResult) }

            }
        }
    }

    /**
     * Sends only the top-up id and the new card. Amount, schedule and target stay as they are on
     * the existing record.
     */
    fun submitAutomaticPaymentMethod(thresholdAutomaticPayment: AutomaticTopup, newPayment: CreditCard) {
        objectResults.clear()
        requestTask(TopupPaymentMethodRequest(ScreenInfo())) {
            this.automaticPaymentId = thresholdAutomaticPayment.id
            this.paymentMethod = newPayment
        }.apply {
            setErrorListener { _, result -> autoPaymentResult.postValue(result.operationResult) }
            setResultListener { _, result -> autoPaymentResult.postValue(result.operationResult) }

        }
    }
}
