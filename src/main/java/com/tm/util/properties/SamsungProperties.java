/*
 * Reads a system property through SystemPropertiesReader only on devices whose manufacturer name
 * contains "samsung", ignoring case; on other devices it returns null.
 */
package com.tm.util.properties;

import android.os.Build;

import androidx.annotation.Nullable;

public class SamsungProperties {

    private static boolean isSamsung = Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("samsung");

    @Nullable
    public static String getProperty(String key) {
        if (isSamsung) {
            return SystemPropertiesReader.getProperty(key);
        }
        return null;
    }
}
