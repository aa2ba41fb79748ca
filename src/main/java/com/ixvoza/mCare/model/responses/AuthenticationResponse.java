/*
 * Carries one AuthenticationContext. It stays null until setAuthentication is called, and the
 * final class and methods keep subclasses from altering access.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.AuthenticationContext;

public final class AuthenticationResponse extends BaseResponse {

    private AuthenticationContext authentication;

    public final AuthenticationContext getAuthentication() {
        return authentication;
    }

    public final void setAuthentication(AuthenticationContext authentication) {
        this.authentication = authentication;
    }
}
