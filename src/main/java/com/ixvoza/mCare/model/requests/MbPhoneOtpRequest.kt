/*
 * Builds a JSON request to "mbphone/generateotp" typed on BaseResponse. Its only input beyond what
 * SessionAwareRequest adds is sponsorMsisdn, which stays null until set.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "mbphone/generateotp", serviceContentType = ServiceType.MVA, resultType = BaseResponse::class, requestContentType = ContentType.JSON)
class MbPhoneOtpRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {
    var sponsorMsisdn: String? = null
}
