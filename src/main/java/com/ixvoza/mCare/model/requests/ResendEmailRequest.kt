/*
 * Declares a session-aware request with no fields to the portfolio email resend target, declared
 * with OverrideUrlServiceCall and expecting a BaseResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
		target = "portfolio/email/resend",
		serviceContentType = ServiceType.MVA,
		resultType = BaseResponse::class)
class ResendEmailRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller)
