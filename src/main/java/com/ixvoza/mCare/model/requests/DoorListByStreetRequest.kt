/*
 * Builds a request to "getlistdoorbystreet" typed on BuildingsResponse for the street set in
 * streetID. The screen argument may be left out.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BuildingsResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "getlistdoorbystreet", resultType = BuildingsResponse::class)
class DoorListByStreetRequest(caller: BaseScreen? = null) : SessionAwareRequest<BuildingsResponse>(caller) {
    var streetID: String? = null
}
