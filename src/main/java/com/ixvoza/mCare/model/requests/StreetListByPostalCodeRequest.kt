/*
 * Builds a request to "getliststreetbypostalcode" typed on AddressesResponse2. The caller sets the
 * postal code, its extension and an address description, and may leave out the screen.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.AddressesResponse2
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "getliststreetbypostalcode", resultType = AddressesResponse2::class)
class StreetListByPostalCodeRequest(caller: BaseScreen? = null) : SessionAwareRequest<AddressesResponse2>(caller) {
    var postalCode: String? = null
    var postalCodeExtension: String? = null
    var addressDesc: String? = null
}
