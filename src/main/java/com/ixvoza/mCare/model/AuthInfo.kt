/*
 * Records one login's session mode, optional method and username, and whether it was automatic or
 * primary.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.UserSession

data class AuthInfo(
        val loginMode: UserSession.LoginMode,
        var authMethod: LoginMode?,
        var authUsername: kotlin.String?,
        val isAutoLogin: kotlin.Boolean,
        var isPrimaryLogin: kotlin.Boolean)
