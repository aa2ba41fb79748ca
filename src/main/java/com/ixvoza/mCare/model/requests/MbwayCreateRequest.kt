/*
 * Request model sent as JSON under the MVA service type with a plain BaseResponse as its result.
 * All four fields start null. targetMsisdn and mbwayMsisdn are kept as separate fields, so the two
 * numbers can differ.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "mbway/create", resultType = BaseResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class MbwayCreateRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var nif: String? = null
    var amount: Int? = null
    var targetMsisdn: String? = null
    var mbwayMsisdn: String? = null
}
