/*
 * Request for the "swap/eligibility" target under the MVA service type, with a plain BaseResponse
 * as its result. It adds no fields and declares no request content type.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "swap/eligibility", resultType = BaseResponse::class, serviceContentType = ServiceType.MVA)
internal class SwapEligibilityRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen)
