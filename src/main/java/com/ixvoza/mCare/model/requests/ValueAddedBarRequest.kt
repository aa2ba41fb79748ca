/*
 * Declares a session-aware request that bars a value-added service given by its id and expects a
 * BaseResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "valueadded/bar/{0}",
        serviceContentType = ServiceType.MVA,
        resultType = BaseResponse::class)
/**
 * The serviceId getter is marked with index 0, which matches the {0} placeholder in the target
 * path.
 */
class ValueAddedBarRequest(caller: BaseScreen,
                           @get:IndexedMethod(index = 0) val serviceId: String) : SessionAwareRequest<BaseResponse>(caller)
