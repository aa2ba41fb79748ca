// Stand-in for the feedback SDK's session holder (the SDK is not served).
package com.norvavo.android.session;

public class SessionManager {
    final Session session = new Session();

    public Session getSession() {
        return session;
    }
}
