/*
 * Builds a JSON request to "product/pega/{0}/{1}" typed on ProductResponse. Product type and id
 * are required constructor values, returned by the IndexedMethod getters at indices 0 and 1 for
 * the two placeholders. campaignContactId and campaignName are optional and mutable, and they are
 * not part of the path.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.ProductResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "product/pega/{0}/{1}", serviceContentType = ServiceType.MVA, resultType = ProductResponse::class, requestContentType = ContentType.JSON)
class PegaProductRequest(caller: BaseScreen, private val productType: String, private val productId: String, var campaignContactId: String? = null, var campaignName: String? = null) : SessionAwareRequest<ProductResponse>(caller) {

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
