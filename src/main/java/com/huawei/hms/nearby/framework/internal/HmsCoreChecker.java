package com.huawei.hms.nearby.framework.internal;

import com.huawei.hms.utils.HMSPackageManager;

/**
 * Whether the nearby service comes from the full HMS Core package, which alone offers Wi-Fi
 * sharing.
 */
public final class HmsCoreChecker {
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private HmsCoreChecker() {
    }

    public static boolean isHmsCore() {
        return HMS_CORE_PACKAGE.equals(HMSPackageManager.getInstance(null).getHMSPackageName());
    }
}
