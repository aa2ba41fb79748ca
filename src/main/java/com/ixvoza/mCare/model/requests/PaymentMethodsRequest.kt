/*
 * Builds a JSON request to "creditcard/paymentMethods" typed on PaymentMethodsResponse. The caller
 * sets paymentType, amount and targetMsisdn, each null by default.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.PaymentMethodsResponse
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "creditcard/paymentMethods", serviceContentType = ServiceType.MVA, resultType = PaymentMethodsResponse::class, requestContentType = ContentType.JSON)
class PaymentMethodsRequest(caller: BaseScreen) : SessionAwareRequest<PaymentMethodsResponse>(caller) {
    var paymentType: PaymentType? = null

    /**
     * An integer amount with no unit or range check in this class.
     */
    var amount: Int? = null

    var targetMsisdn: String? = null
}
