package com.huawei.hms.nearby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Intent Utils, safe start activity for call intent.
 *
 *
 */
public class IntentUtils {
    /**
     * Safe start activity
     *
     * @param context context used to start the activity
     * @param intent intent of the activity to start
     * @return true if the activity was started, false otherwise.
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        String errorMsg = "safeStartActivityForResult: Exception";
        try {
            // Any exception is caught, so callers only ever see false on failure. The logged text
            // singles out the activity-not-found case.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            errorMsg = "safeStartActivity: ActivityNotFoundException";
        } catch (Exception e) {
        }

        NearbyLogger.debug("IntentUtils", errorMsg);
        return false;
    }
}
