// Stand-in for the feedback SDK's stored sign-in (the SDK is not served).
package com.norvavo.android.auth;

public class Credentials {
    String email;
    String password;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
