package com.huawei.hms.nearby.common.internal;

/**
 * Whether the user allowed Wi-Fi sharing.
 */
public class WifiShareAuthResult {
    private final boolean authorized;

    public WifiShareAuthResult(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
