/*
 * Defines the JSON call to topup/automatic/threshold, which returns a BaseResponse. It holds a
 * threshold balance, a card, targetMsisdn, nif and an amount, all null until set.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "topup/automatic/threshold", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class TopupThresholdRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var thresholdBalance: Int? = null
    /**
     * Only the card getter carries ServiceMethodTag, and the two Int values get no range checks
     * here.
     */
    @get:ServiceMethodTag var paymentMethod: CreditCard? = null
    var targetMsisdn: String? = null
    var nif: String? = null
    var amount: Int? = null

}
