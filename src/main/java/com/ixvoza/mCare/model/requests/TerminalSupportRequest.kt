/*
 * Describes a JSON call to terminal/support, answered by SupportListResponse. Its one field is a
 * Gson JsonArray named supportList that starts null.
 */
package com.ixvoza.mCare.model.requests

import com.google.gson.JsonArray
import com.ixvoza.mCare.model.responses.SupportListResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "terminal/support",
                        resultType = SupportListResponse::class,
                        serviceContentType = ServiceType.MVA,
                        requestContentType = ContentType.JSON)
class TerminalSupportRequest(caller: BaseScreen) : SessionAwareRequest<SupportListResponse>(caller) {
    /**
     * The get: target puts ServiceMethodTag on the supportList getter, as the Google Pay requests
     * do for their payload.
     */
    @get:ServiceMethodTag
    var supportList: JsonArray? = null
}
