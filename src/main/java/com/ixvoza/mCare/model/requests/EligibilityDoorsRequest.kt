/*
 * Declares a session-aware JSON request for the doors of an address, with the address id in the
 * path and a DoorsResponse as the result.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.DoorsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "eligibility/doors/{0}",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = DoorsResponse::class)
/**
 * The addressId getter is marked with index 0, which matches the {0} placeholder in the target.
 */
class EligibilityDoorsRequest (caller: BaseScreen,
                               @get:IndexedMethod(index = 0) val addressId: String) : SessionAwareRequest<DoorsResponse>(caller)
