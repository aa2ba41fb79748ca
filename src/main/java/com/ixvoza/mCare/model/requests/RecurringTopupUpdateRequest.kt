/*
 * Request model that shares the "topup/recurring" target with RecurringTopupGetRequest but uses
 * OverrideUrlServiceCall, a JSON body and a plain BaseResponse result. All three fields start
 * null, and this class does not limit which strings operation may hold.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "topup/recurring", resultType = BaseResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class RecurringTopupUpdateRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var targetMsisdn: String? = null
    var operation: String? = null
    var amount: Int? = null
}
