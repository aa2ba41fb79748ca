/*
 * Saves invoice delivery settings, then refreshes billing info, emitting one ResultPayload per
 * attempt. requestDocument sends the invoice settings. On success it chains sendRequest, which
 * reloads billing data into the Session before publishing. An invoice error is published at once
 * with success set to false.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.BillingSettingsRequest
import com.ixvoza.mCare.model.requests.InvoiceSettingsRequest
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2
import com.ixvoza.mCare.model.types.BillDeliveryType
import com.ixvoza.mCare.model.types.BillFormat
import com.ixvoza.mCare.model.types.CallOrderType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class ServiceRequestViewModel : ViewModel() {
    private val payloadSource = SingleLiveEvent<ResultPayload>()
    val payloads: LiveData<ResultPayload> = payloadSource

    private val updateSignal = SingleLiveEvent<Any>()
    val updateSignalData: LiveData<Any> = updateSignal

    fun requestDocument(type: BillDeliveryType, format: BillFormat, order: CallOrderType, splitNational: Boolean, email: String?) {
        updateSignal.clear()

        // Enum arguments are sent as their toString() text. splitNational maps to split, and email
        // may be null.
        val task = InvoiceSettingsRequest(ScreenInfo()).requestTask {
            this.type = type.toString()
            this.format = format.toString()
            this.order = order.toString()
            this.split = splitNational
            this.email = email
        }.setResultListener { _, result ->
            val operationResult = result.operationResult
            // The payload echoes the caller's inputs and carries the invoice call's
            // operationResult, not the billing call's. It is published only once sendRequest's
            // billing call completes.
            sendRequest(ResultPayload(true, type, format, order, splitNational, email, operationResult))
        }

        // An invoice failure skips the billing refresh and posts a payload with success set to
        // false right away.
        task.setErrorListener(ServiceCallTask.ServiceCallListener { _, result ->
            payloadSource.postValue(ResultPayload(false, type, format, order, splitNational, email, result.operationResult))
        })

    }

    private fun  sendRequest(payload: ResultPayload) {

        val task = BillingSettingsRequest(ScreenInfo()).requestTask {}.setResultListener { _, result ->
            Session.getInstance().updateBillingInfo(result as PaymentMethodsResponse2)
            payloadSource.postValue(payload)
        }

        // The payload is published whether the billing refresh succeeds or fails
        task.setErrorListener(ServiceCallTask.ServiceCallListener { _, result ->
            Session.getInstance().updateBillingInfo(result as PaymentMethodsResponse2)
            payloadSource.postValue(payload)
        })


    }

    /**
     * Outcome of one requestDocument call. success tells which invoice listener produced it, and
     * the other fields repeat the arguments that call was given.
     */
    data class ResultPayload(
            val success: Boolean,
            val type: BillDeliveryType,
            val format: BillFormat,
            val order: CallOrderType,
            val splitNational: Boolean,
            val email: String?,
            val operationResult: ScreenContent
    )
}
