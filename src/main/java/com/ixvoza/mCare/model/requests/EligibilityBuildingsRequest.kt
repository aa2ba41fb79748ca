/*
 * Declares a session-aware JSON request to the eligibility buildings target that sends a building
 * id and expects a DoorsResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.DoorsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "eligibility/buildings",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = DoorsResponse::class
)
class EligibilityBuildingsRequest (caller: BaseScreen) : SessionAwareRequest<DoorsResponse>(caller) {

    /**
     * Stays null until the caller sets it before sending.
     */
    var buildingId: String? = null
}
