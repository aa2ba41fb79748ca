/*
 * Defines a call to iotofferslist/{0} that returns ShortProductsResponse, with both values taken
 * from the constructor.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ShortProductsResponse
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = ShortProductsResponse::class, target = "iotofferslist/{0}")
class IotOfferRequest(caller: BaseScreen, id: String?, category: Boolean? = false) : SessionAwareRequest<ShortProductsResponse>(caller) {

    /**
     * The getter tagged with index 0 lines up with the {0} placeholder in the target path.
     */
    @get:IndexedMethod(index = 0) var id: String? = id
    var category: Boolean? = category

}
