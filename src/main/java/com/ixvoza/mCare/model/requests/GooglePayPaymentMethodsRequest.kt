/*
 * Describes a JSON call to googlepay/paymentMethods, answered by PaymentMethodsResponse. It
 * carries a nullable targetMsisdn and a nullable Int amount, both null until set, and unlike the
 * other Google Pay requests no getter carries ServiceMethodTag.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PaymentMethodsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        resultType = PaymentMethodsResponse::class,
        target = "googlepay/paymentMethods",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
class GooglePayPaymentMethodsRequest(caller: BaseScreen) : SessionAwareRequest<PaymentMethodsResponse>(caller) {
    var targetMsisdn : String? = null
    var amount : Int? = null
}
