/*
 * Request model for the "topup/automatic/status/enable" target, sent as JSON under the MVA service
 * type with a plain BaseResponse as its result. Both fields start null and are set by the caller,
 * and the screen passes straight to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "topup/automatic/status/enable", resultType = BaseResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class AutomaticTopupEnableRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var targetMsisdn: String? = null
    var automaticPaymentId: String? = null
}
