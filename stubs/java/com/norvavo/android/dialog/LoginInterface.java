// Stand-in for the feedback SDK's sign-in callback (the SDK is not served).
package com.norvavo.android.dialog;

public interface LoginInterface {
    void login(CharSequence email, CharSequence password);

    LoginInterface EMPTY = new LoginInterface() {
        @Override
        public void login(CharSequence email, CharSequence password) {
        }
    };
}
