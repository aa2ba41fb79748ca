/*
 * Defines the JSON call to eligibility/addresses, which returns an AddressesResponse for a
 * location.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AddressesResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = AddressesResponse::class, target = "eligibility/addresses", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class EligibilityAddressesRequest(caller: BaseScreen) : SessionAwareRequest<AddressesResponse>(caller) {

    /**
     * Coordinates are kept as strings, not numbers, and both stay null until the caller sets them.
     */
    var latitude: String? = null
    var longitude: String? = null

}
