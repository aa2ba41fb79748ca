package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences: its states and the links of its backend (rel to href, as the HomeDoc
 * lists them).
 */
public final class CommsGuard {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("seclib_preferences", Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        savePreference(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * The href stored for a link relation, or the default when none is stored.
     */
    public static String resolveUrl(Context context, String rel, String defaultUrl) {
        return getString(context, rel, defaultUrl);
    }
}
