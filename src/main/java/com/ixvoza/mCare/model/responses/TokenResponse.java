/*
 * Holds an access token and a refresh token. Because the class implements Serializable, an
 * instance can be passed wherever a Serializable is required, for example to Java object
 * serialization.
 */
package com.ixvoza.mCare.model.responses;

import java.io.Serializable;

public final class TokenResponse extends BaseResponse implements Serializable {

    private String accessToken;
    private String refreshToken;

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
