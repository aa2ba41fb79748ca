// Stand-in for the feedback SDK's version value (the SDK is not served).
package com.norvavo.android.app;

public class Version {
    final String name;
    final int code;

    public Version(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
