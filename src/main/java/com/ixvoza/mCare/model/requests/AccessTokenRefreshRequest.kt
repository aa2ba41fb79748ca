/*
 * Defines the call to access/token/refresh, sent as JSON, that returns a TokenResponse. The device
 * id, refresh token and access token all stay null until the caller sets them.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.TokenResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = TokenResponse::class, target = "access/token/refresh", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class AccessTokenRefreshRequest(caller: BaseScreen) : SessionAwareRequest<TokenResponse>(caller) {

    var deviceId: String? = null
    var refreshToken: String? = null
    var accessToken: String? = null
}
