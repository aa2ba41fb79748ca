/*
 * Wraps a single token string next to the inherited BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

public final class TokenResponse2 extends BaseResponse {

    private String token;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String str) {
        this.token = str;
    }
}
