/*
 * Describes a JSON call to topup/automatic/status/disable with two nullable fields,
 * automaticPaymentId and targetMsisdn, both set after construction. Unlike the path-based
 * automatic top-up request, neither getter carries IndexedMethod, and the target has no
 * placeholders.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "topup/automatic/status/disable",
                        resultType = BaseResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class DisableAutomaticTopupRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    var automaticPaymentId: String? = null
    var targetMsisdn : String? = null
}
