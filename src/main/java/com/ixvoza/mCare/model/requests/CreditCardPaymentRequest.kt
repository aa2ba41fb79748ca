/*
 * Builds a JSON request to "creditcard/payments" typed on PaymentDetailsResponse. All five plain
 * fields and the tagged payload start as null and are set by the caller after construction.
 */
package com.ixvoza.mCare.model.requests

import com.google.gson.JsonObject
import com.ixvoza.mCare.model.responses.PaymentDetailsResponse
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "creditcard/payments", serviceContentType = ServiceType.MVA, resultType = PaymentDetailsResponse::class, requestContentType = ContentType.JSON)
class CreditCardPaymentRequest(caller: BaseScreen) : SessionAwareRequest<PaymentDetailsResponse>(caller) {

    var paymentType: PaymentType? = null

    var deeplink: String? = null

    /**
     * A bare Int with no unit conversion here, so the caller supplies it in the unit the service
     * expects.
     */
    var amount: Int? = null

    var nif: String? = null

    var targetMsisdn: String? = null

    @get:ServiceMethodTag
    var payload: JsonObject? = null

}
