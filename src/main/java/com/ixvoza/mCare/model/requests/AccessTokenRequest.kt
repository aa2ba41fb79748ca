package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.UserAccountResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

/**
 * Extends BaseServiceSwitcherRequest, as the other login requests do, and expects a UserAccountResponse rather than
 * a TokenResponse.
 */
@OverrideUrlServiceCall(resultType = UserAccountResponse::class, target = "access/token", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class AccessTokenRequest(caller: BaseScreen) : BaseServiceSwitcherRequest(caller) {

    var deviceId: String? = null
    var ssoSharedKey: String? = null

}
