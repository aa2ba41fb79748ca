/*
 * Declares a session-aware request with no parameters to the pending orders target under pending
 * swaps, with the result read as a BaseResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "pendingswaps/pendingorders",
        serviceContentType = ServiceType.MVA,
        resultType = BaseResponse::class)
class PendingOrdersRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller)
