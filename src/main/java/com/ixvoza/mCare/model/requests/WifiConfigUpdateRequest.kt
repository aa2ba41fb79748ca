/*
 * Request model that shares the "wifi" target with WifiConfigRequest but uses
 * OverrideUrlServiceCall, a JSON body and a plain BaseResponse result. Its network settings fields
 * all start null until the caller sets them.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "wifi", resultType = BaseResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class WifiConfigUpdateRequest(screen: BaseScreen) : SessionAwareRequest<BaseResponse>(screen) {
    var serviceId: String? = null
    var ssid: String? = null
    var password: String? = null
    var guest: Boolean? = null
    var model: String? = null
    var fallbackSSID: String? = null
    /**
     * Only this field's getter carries ServiceMethodTag. The list is mutable and null by default,
     * so a caller may leave it unset, or assign a list and add frequency strings to it in place.
     */
    @get:ServiceMethodTag
    var frequency: MutableList<String>? = null
}
