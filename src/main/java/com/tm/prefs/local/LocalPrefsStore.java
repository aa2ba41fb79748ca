/*
 * Wraps one SharedPreferences file named by the monitoring config, opened lazily on first access
 * and cached in a static field for all later reads. Typed getters read straight from it, while
 * each put method opens a new PrefsEditor and applies a single key, so writing several values
 * together needs a PrefsEditor directly. Strings can also be stored Base64-encoded through
 * putEncodedString and read back with getDecodedString.
 */
package com.tm.prefs.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;

/**
 * Reads and writes the local shared preferences.
 */
abstract class LocalPrefsStore {
  /**
   * Null until the first getPrefs call; afterwards every accessor shares this one instance.
   */
  private static SharedPreferences sharedPrefs;

  LocalPrefsStore() {
  }

  static SharedPreferences getPrefs() {
    // MonitorManager must already have a config and a context, since they supply the file name and
    // open the file.
    if (sharedPrefs == null) {
      String appName = MonitorManager.getConfig().getLocalPrefsName();
      sharedPrefs = MonitorManager.getContext()
          .getSharedPreferences(appName, Context.MODE_PRIVATE);

      // Only a file without the init key gets stamped, so the stamp keeps the time of the first
      // open and later opens leave it unchanged.
      if (sharedPrefs != null && !sharedPrefs.contains("KEY_PREF_FILE_INIT_TS")) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("KEY_PREF_FILE_INIT_TS", SystemInfo.getNowMillis());
        editor.apply();
      }
    }
    return sharedPrefs;
  }

  /**
   * Reads a Base64-encoded string.
   * @param key preference key
   * @param decValue fallback value, also returned if decoding fails
   * @return decoded value
   */
  @NonNull
  public static String getDecodedString(@NonNull String key, @NonNull String decValue) {
    String encValue = getStringOrDefault(key, decValue);

    try {
      // Both this and putEncodedString use the platform default charset. A missing key makes the
      // fallback itself go through decoding; on invalid Base64 decValue keeps the fallback.
      decValue = new String(Base64.decode(encValue.getBytes(), Base64.NO_WRAP));
    } catch (IllegalArgumentException e) {
      MonitorManager.reportException(e);
    }

    return decValue;
  }

  public static int getInt2(@NonNull String key, int defValue) {
    return getPrefs().getInt(key, defValue);
  }

  public static long getInitTimestamp() {
    // 0 when the file was never stamped.
    return getLong2("KEY_PREF_FILE_INIT_TS", 0);
  }

  public static long getLong2(@NonNull String key, long defValue) {
    return getPrefs().getLong(key, defValue);
  }

  @Nullable
  public static String getString2(@NonNull String key) {
    // null, not an empty string, when the key is absent.
    return getPrefs().getString(key, null);
  }

  @NonNull
  public static String getStringOrDefault(@NonNull String key, @NonNull String defValue) {
    return getPrefs().getString(key, defValue);
  }

  public static boolean getBoolean2(@NonNull String key, boolean defValue) {
    return getPrefs().getBoolean(key, defValue);
  }

  public static void putInt(@NonNull String key, int value) {
    new PrefsEditor()
        .putInt(key, value)
        .apply();
  }

  public static void putLong(@NonNull String key, long value) {
    new PrefsEditor()
        .putLong(key, value)
        .apply();
  }

  public static void putBoolean(@NonNull String key, boolean value) {
    new PrefsEditor()
        .putBoolean(key, value)
        .apply();
  }

  public static void putString(@NonNull String key, @Nullable String value) {
    new PrefsEditor()
        .putString(key, value)
        .apply();
  }

  /**
   * Stores the value Base64-encoded.
   * @param key preference key
   * @param value value to encode
   */
  public static void putEncodedString(@NonNull String key, @Nullable String value) {
    try {
      putString(key, Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
    } catch (Exception e) {
      MonitorManager.reportException(e);
    }
  }
}
