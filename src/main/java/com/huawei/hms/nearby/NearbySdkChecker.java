package com.huawei.hms.nearby;

import android.os.Build;

public class NearbySdkChecker {
    /**
     * Evaluated once, at class load. LOLLIPOP is API level 21.
     */
    public static final boolean isApi21OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Throws if the device API level is below 21.
     */
    public static void checkMinApi() {
        if (!isApi21OrLater) {
            throw new IllegalArgumentException("Nearby Need Min API must be 21.");
        }
    }
}
