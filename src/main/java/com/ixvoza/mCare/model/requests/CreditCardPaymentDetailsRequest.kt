/*
 * Builds a JSON request to "creditcard/payment/details" whose result type is EmptyResponse.
 * Callers set the payment type, reference id and targetMsisdn, plus an optional JSON payload,
 * after construction.
 */
package com.ixvoza.mCare.model.requests

import com.google.gson.JsonObject
import com.ixvoza.mCare.model.responses.EmptyResponse
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "creditcard/payment/details", serviceContentType = ServiceType.MVA, resultType = EmptyResponse::class, requestContentType = ContentType.JSON)
class CreditCardPaymentDetailsRequest(caller: BaseScreen) : SessionAwareRequest<EmptyResponse>(caller) {

    var paymentType: PaymentType? = null

    var paymentReferenceId: String? = null

    var targetMsisdn: String? = null

    /**
     * The get: use-site target puts ServiceMethodTag on the generated getter, not on the backing
     * field, so anything looking for the tag must inspect getters.
     */
    @get:ServiceMethodTag
    var payload: JsonObject? = null
}
