/*
 * Builds a JSON request to "mbphone/payment" typed on BaseResponse. The fields amount, nif,
 * mbPhonePin and targetMsisdn all start as null, and none is validated here.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "mbphone/payment", serviceContentType = ServiceType.MVA, resultType = BaseResponse::class, requestContentType = ContentType.JSON)
class MbPhonePaymentRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    /**
     * Whole numbers only; this class enforces no unit or range.
     */
    var amount: Int? = null
    var nif: String? = null
    var mbPhonePin: String? = null
    var targetMsisdn: String? = null
}
