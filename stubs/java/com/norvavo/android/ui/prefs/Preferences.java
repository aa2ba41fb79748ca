// Stand-in for the feedback SDK's preferences (the SDK is not served), kept in SharedPreferences.
package com.norvavo.android.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("feedback_sdk", Context.MODE_PRIVATE);
    }

    public boolean isWifiOnly() {
        return prefs.getBoolean("wifi_only", false);
    }

    public void setWifiOnly(boolean wifiOnly) {
        prefs.edit().putBoolean("wifi_only", wifiOnly).apply();
    }
}
