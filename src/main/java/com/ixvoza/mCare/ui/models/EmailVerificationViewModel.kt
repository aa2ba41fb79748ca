/*
 * Sends an invoice email request and, on success, follows it with a billing settings request
 * before publishing the outcome on payload. A failed email request publishes a failure payload at
 * once. A successful one publishes its success payload only after the billing request finishes,
 * and it does so whether that request succeeds or fails. Each send first clears the trigger event.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.BillingSettingsRequest
import com.ixvoza.mCare.model.requests.InvoiceEmailRequest
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class EmailVerificationViewModel : ViewModel() {

    private val mutableTrigger = SingleLiveEvent<Any>()
    val trigger: LiveData<Any> = mutableTrigger

    private val mutablePayload = SingleLiveEvent<ResultPayload>()
    val payload: LiveData<ResultPayload> = mutablePayload

    data class ResultPayload(val success: Boolean, val operationResult: ScreenContent)

    fun sendVerificationEmail(email: String) {
        mutableTrigger.clear()
        val task = requestTask(InvoiceEmailRequest(ScreenInfo())) {
            this.email = email
        }
        task.setResultListener { _, result ->
            // dispatch the second request
            requestSession(ResultPayload(true, result.operationResult))
        }
        task.setErrorListener { _, result ->
            mutablePayload.postValue(ResultPayload(false, result.operationResult))
        }
    }

    /**
     * The payload built from the email result is posted unchanged on both paths, so a failed
     * billing request never turns success into failure. Each path first casts its result to
     * PaymentMethodsResponse2 and stores it in the session.
     */
    private fun requestSession(payload: ResultPayload) {
        val task = requestTask(BillingSettingsRequest(ScreenInfo())) {
        }
        task.setResultListener { _, cosResult ->
            Session.getInstance().updateBillingInfo(cosResult as PaymentMethodsResponse2)
            mutablePayload.postValue(payload)
        }
        task.setErrorListener { _, cosResult ->
            Session.getInstance().updateBillingInfo(cosResult as PaymentMethodsResponse2)
            mutablePayload.postValue(payload)
        }
    }
}
