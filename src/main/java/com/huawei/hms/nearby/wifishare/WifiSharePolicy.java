package com.huawei.hms.nearby.wifishare;

/**
 * Role in Wi-Fi sharing: POLICY_SET is the device that wants a Wi-Fi configuration and
 * broadcasts, POLICY_SHARE the device that shares its configuration and scans.
 */
public final class WifiSharePolicy {
    public static final WifiSharePolicy POLICY_SET = new WifiSharePolicy(1);
    public static final WifiSharePolicy POLICY_SHARE = new WifiSharePolicy(2);

    private final int role;

    private WifiSharePolicy(int role) {
        this.role = role;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WifiSharePolicy && ((WifiSharePolicy) other).role == role;
    }

    @Override
    public int hashCode() {
        return role;
    }
}
