/*
 * Requests a payment reference for an amount and can forward an existing reference to another
 * number. Each call first runs refreshTrigger.clear() and then builds its request. Errors from
 * either call, and every result of the forwarding call, reach the view as ScreenContent through
 * resultData. A successful reference lookup arrives as an MBReferencePayload through
 * referenceResult.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AtmReferencesRequest
import com.ixvoza.mCare.model.requests.AtmSendReferencesBySmsRequest
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class ReferenceViewModel : ViewModel() {

    private val refreshTrigger = SingleLiveEvent<Any>()
    val refreshTriggerData: LiveData<Any> = refreshTrigger

    private val resultSource = SingleLiveEvent<ScreenContent>()
    val resultData: LiveData<ScreenContent> = resultSource

    private val referenceResultSource = SingleLiveEvent<MBReferencePayload>()
    val referenceResult: LiveData<MBReferencePayload> = referenceResultSource

    /**
     * targetMsisdn and nif default to null and are passed to the request unchanged. The payload
     * echoes amount and targetMsisdn next to the entity and reference taken from the response.
     */
    fun requestReference(amount: Int, targetMsisdn: String? = null, nif: String? = null) {
        refreshTrigger.clear()
        requestTask(AtmReferencesRequest(ScreenInfo())) {
            this.amount = amount
            this.targetMsisdn = targetMsisdn
            this.nif = nif
        }.setErrorListener { _, result ->
            resultSource.postValue(result.operationResult)
        }.setResultListener { _, result ->
            referenceResultSource
                .postValue(MBReferencePayload(amount, result.entity, result.reference, targetMsisdn))
        }
    }

    /**
     * Success and failure both post operationResult to resultData, so an observer can tell them
     * apart only by that content.
     */
    fun requestRemoteReference(amount: Int, _destinationMsisdn: String, targetMsisdn: String?, entity: String?, reference: String?) {
        refreshTrigger.clear()
        requestTask(AtmSendReferencesBySmsRequest(ScreenInfo())) {
            this.amount = amount
            this.entity = entity
            this.reference = reference
            this.targetMsisdn = targetMsisdn
            this.destinationMsisdn = _destinationMsisdn
        }.setErrorListener { _, result ->
            resultSource.postValue(result.operationResult)
        }.setResultListener { _, result ->
            resultSource.postValue(result.operationResult)
        }
    }

    data class MBReferencePayload(
        val amount: Int,
        val entity: String?,
        val reference: String?,
        val targetMsisdn: String? = null
    )

}
