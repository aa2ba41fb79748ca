/*
 * Thin wrappers over android.util.Log that prefix every tag with HmsNearbyKit_sdk_, so tag
 * "StatusUtil" logs as "HmsNearbyKit_sdk_StatusUtil"; each returns Log's result.
 */
package com.huawei.hms.nearby;

import android.util.Log;

public class NearbyLogger {
    public static int debug(String tag, String log) {
        return Log.d("HmsNearbyKit_sdk_" + tag, log);
    }

    public static int error(String tag, String log) {
        return Log.e("HmsNearbyKit_sdk_" + tag, log);
    }

    public static int info(String tag, String log) {
        return Log.i("HmsNearbyKit_sdk_" + tag, log);
    }

    public static int warn(String tag, String log) {
        return Log.w("HmsNearbyKit_sdk_" + tag, log);
    }
}
