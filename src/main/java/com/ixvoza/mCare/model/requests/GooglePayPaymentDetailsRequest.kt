/*
 * Describes a JSON call to googlepay/payment/details, answered by EmptyResponse. Its three
 * nullable fields start null and are filled after construction.
 */
package com.ixvoza.mCare.model.requests

import com.google.gson.JsonObject
import com.ixvoza.mCare.model.responses.EmptyResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        resultType = EmptyResponse::class,
        target = "googlepay/payment/details",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
class GooglePayPaymentDetailsRequest(caller: BaseScreen) : SessionAwareRequest<EmptyResponse>(caller) {
    /**
     * The get: target puts ServiceMethodTag on the payload getter only, not on its field, and
     * neither of the other getters has it.
     */
    @get:ServiceMethodTag
    var payload : JsonObject? = null
    var targetMsisdn : String? = null
    var paymentReferenceId : String? = null
}
