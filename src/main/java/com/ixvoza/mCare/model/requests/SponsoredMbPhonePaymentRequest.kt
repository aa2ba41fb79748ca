/*
 * Builds a JSON request to "mbphone/sponsoredpayment" typed on BaseResponse. It holds the same
 * fields as MbPhonePaymentRequest plus sponsorMsisdn and sponsorToken, all null until set.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "mbphone/sponsoredpayment", serviceContentType = ServiceType.MVA, resultType = BaseResponse::class, requestContentType = ContentType.JSON)
class SponsoredMbPhonePaymentRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    var sponsorMsisdn: String? = null
    var sponsorToken: String? = null
    /**
     * An integer with no unit or range enforced here.
     */
    var amount: Int? = null
    var nif: String? = null
    var mbPhonePin: String? = null
    var targetMsisdn: String? = null
}
