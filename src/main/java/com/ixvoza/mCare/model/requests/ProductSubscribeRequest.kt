/*
 * Defines the ringdingsubscribe call, which returns ProductChangeResponse. It builds on
 * BaseProductRequest rather than SessionAwareRequest, and its annotation names no content types.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ProductChangeResponse
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = ProductChangeResponse::class, target = "ringdingsubscribe")
class ProductSubscribeRequest(caller: BaseScreen) : BaseProductRequest(caller) {
    var productId: String? = null
    var productType: String? = null
}
