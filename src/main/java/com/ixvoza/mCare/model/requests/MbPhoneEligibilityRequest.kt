/*
 * Declares a request to "mbphone/eligibility" with no fields, typed on BaseResponse and using the
 * annotation's default request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "mbphone/eligibility", serviceContentType = ServiceType.MVA, resultType = BaseResponse::class)
class MbPhoneEligibilityRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller)
