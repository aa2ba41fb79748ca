/*
 * Defines the JSON call to paypal/payment, which returns a BaseResponse. It carries nonce,
 * targetMsisdn, nif and an Int amount, all null until the caller sets them.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "paypal/payment", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class PayPalPaymentRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var nonce: String? = null
    var targetMsisdn: String? = null
    var nif: String? = null
    var amount: Int? = null
}
