/*
 * Request model for the "atm/sendreferencesbysms" target, sent as JSON under the MVA service type
 * and answered with a plain BaseResponse. Its five nullable fields start null and are set by the
 * caller. destinationMsisdn and targetMsisdn are separate fields, so each must be given its own
 * value.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "atm/sendreferencesbysms", resultType = BaseResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class AtmSendReferencesBySmsRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var reference: String? = null
    var entity: String? = null
    var amount: Int? = null
    var destinationMsisdn: String? = null
    var targetMsisdn: String? = null
}
