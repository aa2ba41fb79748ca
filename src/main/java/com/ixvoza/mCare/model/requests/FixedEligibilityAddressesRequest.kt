/*
 * Builds a request to "getfixedeligibilityaddresses" typed on AddressRadiusResponse for a
 * location. It may be created without a screen.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AddressRadiusResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "getfixedeligibilityaddresses", resultType = AddressRadiusResponse::class)
class FixedEligibilityAddressesRequest(caller: BaseScreen? = null) : SessionAwareRequest<AddressRadiusResponse>(caller) {
    /**
     * Coordinates are held as strings, so no numeric range is checked here.
     */
    var latitude: String? = null
    var longitude: String? = null
}
