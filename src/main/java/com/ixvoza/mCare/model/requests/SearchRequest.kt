/*
 * Declares a request to "search" typed on FavouritesPagesResponse. Its body is empty, so this
 * class holds no search input.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.FavouritesPagesResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "search", serviceContentType = ServiceType.MVA, resultType = FavouritesPagesResponse::class)
class SearchRequest(caller: BaseScreen) : SessionAwareRequest<FavouritesPagesResponse>(caller) {

}
