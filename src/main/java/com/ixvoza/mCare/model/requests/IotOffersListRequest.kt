/*
 * Defines the call to iotofferslist, which returns ActivatedProductsResponse. Unlike most request
 * properties here, its one flag is non-null and starts false.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ActivatedProductsResponse
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = ActivatedProductsResponse::class, target = "iotofferslist")
class IotOffersListRequest(caller: BaseScreen) : SessionAwareRequest<ActivatedProductsResponse>(caller) {

    var isForceRefresh = false
}
