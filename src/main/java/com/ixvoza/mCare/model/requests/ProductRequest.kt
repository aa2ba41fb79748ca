/*
 * Builds a request to "product/{0}/{1}" typed on ProductResponse, filling both placeholders from
 * the constructor's product type and id through IndexedMethod getters. Unlike PegaProductRequest,
 * it uses ServiceCall and the default request content type, and it has no campaign fields.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ProductResponse
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(target = "product/{0}/{1}", serviceContentType = ServiceType.MVA, resultType = ProductResponse::class)
class ProductRequest(caller: BaseScreen, private val productType: String, private val productId: String) : SessionAwareRequest<ProductResponse>(caller) {

    // Fills the {0} path segment of the target
    @IndexedMethod(index = 0)
    fun getProductType(): String {
        return productType
    }

    // Fills the {1} path segment of the target
    @IndexedMethod(index = 1)
    fun getProductId(): String {
        return productId
    }
}
