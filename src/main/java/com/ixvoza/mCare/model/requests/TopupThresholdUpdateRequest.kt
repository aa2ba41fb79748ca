/*
 * Defines the JSON call to topup/automatic/threshold/update, which returns a BaseResponse. Unlike
 * TopupThresholdRequest, it holds no card or nif but adds an automaticPaymentId, and all four
 * values start null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "topup/automatic/threshold/update", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class TopupThresholdUpdateRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var thresholdBalance: Int? = null
    var amount: Int? = null
    var automaticPaymentId: String? = null
    var targetMsisdn: String? = null

}
