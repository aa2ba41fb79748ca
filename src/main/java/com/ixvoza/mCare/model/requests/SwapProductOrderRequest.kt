/*
 * Request for the "swap/productorder/{0}" target, sent as JSON under the MVA service type and read
 * as EmailResultsResponse. shoppingCartId is fixed at construction, and its getter is tagged index
 * 0, matching the {0} slot in the target. fisId is a separate mutable field that starts null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.EmailResultsResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "swap/productorder/{0}", resultType = EmailResultsResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class SwapProductOrderRequest(screen: BaseScreen,
                                       @get:IndexedMethod(index = 0) val shoppingCartId: String)
    : SessionAwareRequest<EmailResultsResponse>(screen) {
    var fisId: String? = null
}
