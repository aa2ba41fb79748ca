// Plain stand-in for the feedback SDK's sign-in service (the SDK and its server are not served): it
// takes an e-mail with a password, or the anonymous address with none, keeps them as the
// credentials, and refuses the rest. switchAccount forgets them. No server is reached.
package com.norvavo.android.auth;

import android.text.TextUtils;

import com.norvavo.android.session.Session;

public class LoginController {
    public static final String ANONYMOUS = "anonymous@mail.example";

    final Credentials credentials;

    public LoginController(Credentials credentials) {
        this.credentials = credentials;
    }

    /** Returns whether the sign-in was taken. */
    public boolean login(CharSequence email, CharSequence password) {
        String mail = email == null ? "" : email.toString();
        boolean anonymous = ANONYMOUS.equals(mail) && password == null;
        if (!anonymous && (!mail.contains("@") || TextUtils.isEmpty(password))) {
            return false;
        }
        credentials.email = mail;
        credentials.password = password == null ? null : password.toString();
        return true;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(credentials.email);
    }

    public void switchAccount(Session session) {
        credentials.email = null;
        credentials.password = null;
        session.reset();
    }
}
