/*
 * Builds a request to "getserviceeligibility" typed on FtthEligibilityResponse for the phoneNumber
 * and uaid the caller sets. It may be created without a screen.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.FtthEligibilityResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "getserviceeligibility", resultType = FtthEligibilityResponse::class)
class ServiceEligibilityRequest(caller: BaseScreen? = null) : SessionAwareRequest<FtthEligibilityResponse>(caller) {
    var phoneNumber: String? = null
    var uaid: String? = null
}
