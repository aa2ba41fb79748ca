/*
 * Builds a request to "getfixedbuildingaddress" typed on AddressesUasResponse for the building
 * given in buildingId. It may be created without a screen.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AddressesUasResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "getfixedbuildingaddress", resultType = AddressesUasResponse::class)
class FixedBuildingAddressRequest(caller: BaseScreen? = null) : SessionAwareRequest<AddressesUasResponse>(caller) {

    var buildingId: String? = null
}
