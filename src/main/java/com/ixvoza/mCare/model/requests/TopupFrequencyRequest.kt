/*
 * Defines the JSON call to topup/automatic/update/freqamount, which returns a BaseResponse. It
 * carries frequency, amount, day, targetMsisdn and an automaticPaymentId, all null until set, and
 * holds no card.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "topup/automatic/update/freqamount", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class TopupFrequencyRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var frequency: String? = null
    var amount: Int? = null
    var day: Int? = null
    var targetMsisdn: String? = null
    var automaticPaymentId: String? = null

}
