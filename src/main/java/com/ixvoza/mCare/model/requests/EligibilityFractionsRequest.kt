/*
 * Declares a session-aware JSON request to the eligibility fractions target that expects a
 * FractionsResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.FractionsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "eligibility/fractions",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = FractionsResponse::class)
class EligibilityFractionsRequest (caller: BaseScreen) : SessionAwareRequest<FractionsResponse>(caller) {

    /**
     * Both fields are sent with the request and stay null unless the caller sets them.
     */
    var buildingId: String? = null
    var doorDescription: String? = null
}
