/*
 * Describes a JSON call to swap/shoppingcart, answered by ShoppingCartResponse. productOfferingId
 * and productId are given at construction but stay mutable and nullable, and neither getter
 * carries IndexedMethod, which fits a target with no placeholders.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ShoppingCartResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(

        target = "swap/shoppingcart",
        resultType = ShoppingCartResponse::class,
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
class ShoppingCartSwapRequest(caller: BaseScreen,
                              var productOfferingId: String?,
                              var productId: String?) : SessionAwareRequest<ShoppingCartResponse>(caller)
