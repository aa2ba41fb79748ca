/*
 * Describes a JSON call to the deeplink target, declared with OverrideUrlServiceCall and answered
 * by DeepLinkResponse. Its only field, shortLink, starts null and is set after construction.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.DeepLinkResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "deeplink",
                        resultType = DeepLinkResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class DeeplinkRequest(caller: BaseScreen): SessionAwareRequest<DeepLinkResponse>(caller) {
    var shortLink: String? = null
}
