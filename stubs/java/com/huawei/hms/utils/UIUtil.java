// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.utils;

import android.app.ActivityManager;
import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    /** Whether the app's process is not in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
