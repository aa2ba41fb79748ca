/*
 * Describes a JSON call to swap/validatetoken, answered by ResultsWrapperResponse, with both
 * values fixed at construction. codeKey may be null but pin may not, and the caller screen may
 * also be null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ResultsWrapperResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "swap/validatetoken",
                        resultType = ResultsWrapperResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class ValidateSwapTokenRequest(
        caller: BaseScreen?,
        val codeKey: String?,
        val pin: String
) : SessionAwareRequest<ResultsWrapperResponse>(caller)
