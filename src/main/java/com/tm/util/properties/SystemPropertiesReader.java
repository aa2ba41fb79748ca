package com.tm.util.properties;

import android.os.Build;

import androidx.annotation.Nullable;

import com.lanberio.runtime.DeviceRuntime;

public class SystemPropertiesReader {

    /**
     * The hidden android.os.SystemProperties class (not meant for public usage), or null where it is unavailable.
     * Its get method is still public and is called through reflection.
     */
    private static final Class<?> systemPropertiesClass = findSystemPropertiesClass();

    /**
     * Looks up the android.os.SystemProperties class on API level 26 and below
     * @return the android.os.SystemProperties class, or null if that class is not available
     */
    private static Class<?> findSystemPropertiesClass() {
        if (DeviceRuntime.getSdkVersion() <= Build.VERSION_CODES.O) {
            try {
                return Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException ignored) {}
        }
        return null;
    }

    @Nullable
    public static String getProperty(String key) {
        if (systemPropertiesClass == null) {
            return null;
        }
        // The API level is checked again on each call, not just when the class loads.
        if (DeviceRuntime.getSdkVersion() <= Build.VERSION_CODES.O) {
            try {
                // The get method is looked up on every call. Any reflection failure is swallowed
                // and yields null, never an exception.
                return (String) systemPropertiesClass.getMethod("get", String.class).invoke(null, key);
            }
            catch (Exception ignored) {}
        }
        return null;
    }
}
