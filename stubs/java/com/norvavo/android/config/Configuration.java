// Stand-in for the feedback SDK's session configuration (the SDK is not served): the values the
// report and sign-in views read.
package com.norvavo.android.config;

public class Configuration {
    /** Hides the feedback button and the anonymous sign-in. */
    public boolean restrictedMode;
    /** E-mail filled into the sign-in form. */
    public String defaultEmail;
}
