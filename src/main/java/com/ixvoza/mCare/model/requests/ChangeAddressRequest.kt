/*
 * Declares a session-aware JSON request that asks the eligibility service about a change of
 * address and expects an EligibilityResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.EligibilityResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "eligibility/changeaddress",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = EligibilityResponse::class)
class ChangeAddressRequest (caller: BaseScreen) : SessionAwareRequest<EligibilityResponse>(caller){

    /**
     * Every location field, the coordinates included, is a string that stays null unless the
     * caller sets it.
     */
    var address: String? = null
    var uaid: String? = null
    var postalCode: String? = null
    var postalCodeExtension: String? = null
    var longitude: String? = null
    var latitude: String? = null
}
