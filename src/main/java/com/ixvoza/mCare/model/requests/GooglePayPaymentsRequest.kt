/*
 * Describes a JSON call to googlepay/payments, answered by PaymentDetailsResponse. It has five
 * nullable fields that are set after construction: a Gson payload, targetMsisdn, nif, an Int
 * amount and a deeplink.
 */
package com.ixvoza.mCare.model.requests

import com.google.gson.JsonObject
import com.ixvoza.mCare.model.responses.PaymentDetailsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        resultType = PaymentDetailsResponse::class,
        target = "googlepay/payments",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
class GooglePayPaymentsRequest(caller: BaseScreen) : SessionAwareRequest<PaymentDetailsResponse>(caller) {
    /**
     * As in the payment details request, the get: target puts ServiceMethodTag on the payload
     * getter alone.
     */
    @get:ServiceMethodTag
    var payload : JsonObject? = null
    var targetMsisdn : String? = null
    var nif: String? = null
    var amount : Int? = null
    var deeplink: String? = null
}
