/*
 * Typed static accessors over the shared local preferences file, where each getter or setter pairs
 * one fixed key string with a value type and a default and hands storage to the inherited
 * LocalPrefsStore helpers. A getter and its setter share one key string, so renaming a key on one
 * side only would make the other side miss the stored value. Some defaults are sentinels (-1,
 * -4711, -4242) that let callers tell an unset setting from a stored one. loadConfiguration writes
 * a batch of key, value and type-code rows from the CoreConfig through one editor, using
 * parseValueType to pick the typed put. The trailing public methods re-expose base readers to code
 * outside the package.
 */
package com.tm.prefs.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.tm.configuration.CoreConfig;
import com.tm.device.CellIdentity2;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.ScreenObserver;

public class AppPrefs extends LocalPrefsStore {

  public static void setDurationLastCall(int value) {
    putInt("PREFKEY_DURATION_LAST_CALL", value);
  }

  public static long getOptInTimestamp() {
    // -1 stands for no opt-in time stored yet.
    return getLong2("KEY_OPT_IN_TS", -1);
  }

  /**
   * value is unboxed into putLong's long parameter, so passing null throws NullPointerException
   * before anything is written.
   */
  public static void setLastNrHashTimestamp(Long value) {
    putLong("PREFKEY_LAST_NR_HASH_TIMESTAMP", value);
  }

  public static void setTimestampTmServiceOff(long value) {
    putLong("KEY_TIMESTAMP_TM_SERVICE_OFF", value);
  }

  public static void setUsageAccessRequired(boolean isRequired) {
    // Stored as 1 or 0 rather than a boolean so that getUsageAccessRequired can use an int
    // sentinel to report the never-set state as null.
    putInt("KEY_USAGE_ACCESS_REQUIRED", isRequired ? 1 : 0);
  }

  public static int getRebootNumber() {
    return getInt2("reboot.number", 0);
  }

  public static long getAutoTestMsgTrans() {
    return getLong2("KEY_AUTO_TEST_MSG_TRANS", 0);
  }

  public static int getLastVersionCode() {
    return getInt2("KEY_LAST_VERSION_CODE", 0);
  }

  public static long getAppUsageWifiQueryTs(long defValue) {
    return getLong2("KEY_APP_USAGE_WIFI_QUERY_TS", defValue);
  }

  public static String getUnknownTetheringInterface() {
    // Returns null when no interface name has been stored.
    return getString2("PREFKEY_UNKNOWN_TETHERING_INTERFACE");
  }

  /**
   * Maps a one-letter type code to its value type.
   */
  @NonNull
  private static ValueType parseValueType(@NonNull String type) {
    // The codes come from the third column of each reset-table row read by loadConfiguration; any
    // other code, including upper case letters, gives UNKNOWN, which that loop skips without
    // writing.
    switch (type) {

      case "i":
        return ValueType.INTEGER;

      case "l":
        return ValueType.LONG;

      case "s":
        return ValueType.STRING;

      case "b":
        return ValueType.BOOLEAN;

      case "f":
        return ValueType.FLOAT;

      default:
        return ValueType.UNKNOWN;
    }
  }

  public static Long getLastCallLogAppend() {
    // The long result is boxed, so the returned Long is never null; -1 means no append time
    // stored.
    return getLong2("PREFKEY_LAST_CALL_LOG_APPEND", -1L);
  }

  public static void setDisplayState(int value) {
    putInt("PREFKEY_DISPLAY_STATE", value);
  }

  public static Long getLastNrHashTimestamp() {
    return getLong2("PREFKEY_LAST_NR_HASH_TIMESTAMP", -1);
  }

  public static void setLastRilLogAppend(Long value) {
    // As in setLastNrHashTimestamp, a null value throws NullPointerException on unboxing.
    putLong("PREFKEY_LAST_RIL_LOG_APPEND", value);
  }

  public static long getFacetimeLastTrigger() {
    // The default is the current time read at each call, so until a value is stored every read
    // returns a fresh timestamp and the time elapsed since it is about zero.
    return getLong2("facetime.lasttrigger", SystemInfo.getNowMillis());
  }

  public static void setDeviceRootState(boolean isRoot) {
    putBoolean("KEY_DEVICE_ROOT_STATE", isRoot);
  }

  public static long getBatLastDbStoreTransaction() {
    // Same moving default as getFacetimeLastTrigger: an unset key reads as now.
    return getLong2("bat.last_db_store_transaction", SystemInfo.getNowMillis());
  }

  public static long getLastCallTs(long defValue) {
    return getLong2("KEY_LAST_CALL_TS", defValue);
  }

  @NonNull
  public static String getLimitsData() {
    // The stored text is the Base64 written by setLimitsData; getDecodedString decodes it, and on
    // malformed Base64 reports the exception and returns the fallback instead.
    return getDecodedString("KEY_LIMITS_DATA", "");
  }

  public static void setLastServiceState(int value) {
    putInt("KEY_LAST_SERVICE_STATE", value);
  }

  public static void setOuiEasybox(@NonNull String ouiEasybox) {
    putString("KEY_OUI_EASYBOX", ouiEasybox);
  }

  public static Long getLastRilLogAppend(long defValue) {
    return getLong2("PREFKEY_LAST_RIL_LOG_APPEND", defValue);
  }

  public static String getAnonModes() {
    return getStringOrDefault("KEY_ANON_MODES", "");
  }

  public static void setOptInout(int value) {
    putInt("KEY_OPT_INOUT", value);
  }

  public static void setOuiFritzbox(@NonNull String ouiFritzbox) {
    putString("KEY_OUI_FRITZBOX", ouiFritzbox);
  }

  public static void setSignalLevelSourceRatValidity(@NonNull String key, @NonNull String value) {
    // The caller's key is appended to a fixed prefix, so each distinct key string gets its own
    // entry; getSignalLevelSourceRatValidity must be given the same string to read it back.
    String settingsKey = "KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_" + key;
    putString(settingsKey, value);
  }

  public static long getNotificationLastTrigger(long defValue) {
    return getLong2("notification.lasttrigger", defValue);
  }

  public static void setRebootNumber(int value) {
    putInt("reboot.number", value);
  }

  public static void setLimitsData(@Nullable String value) {
    // putEncodedString turns the text into bytes before encoding; a null value makes that throw
    // inside its try block, so the exception is reported and nothing is stored.
    putEncodedString("KEY_LIMITS_DATA", value);
  }

  public static boolean isDeviceRootState() {
    return getBoolean2("KEY_DEVICE_ROOT_STATE", false);
  }

  public static int getDurationLastCall() {
    return getInt2("PREFKEY_DURATION_LAST_CALL", 0);
  }

  public static long getScreenLastTrigger(long defValue) {
    return getLong2("screen.lasttrigger", defValue);
  }

  public static void setSceneId(int value) {
    putInt("KEY_SCEME_ID", value);
  }

  public static void setAnonModes(@NonNull String anonModes) {
    putString("KEY_ANON_MODES", anonModes);
  }

  public static String getLastCorelibVersion() {
    return getStringOrDefault("KEY_LAST_CORELIB_VERSION", "");
  }

  public static void setLastVersionCode(int value) {
    putInt("KEY_LAST_VERSION_CODE", value);
  }

  public static void setLastRatSsTs(long value) {
    putLong("KEY_LAST_RAT_SS_TS", value);
  }

  public static void setLastNrHash(@Nullable String value) {
    putString("PREFKEY_LAST_NR_HASH", value);
  }

  public static int getLastCorelibVersionCode() {
    return getInt2("KEY_LAST_CORELIB_VERSION_CODE", 0);
  }

  public static void setBatLastDbStoreTransaction(long value) {
    putLong("bat.last_db_store_transaction", value);
  }

  public static void setUnknownTetheringInterface(@NonNull String name) {
    putString("PREFKEY_UNKNOWN_TETHERING_INTERFACE", name);
  }

  public static int getDisplayState() {
    // When unset, the state reads as the code of ScreenObserver.DisplayState.STATE_UNKNOWN rather
    // than zero.
    return getInt2("PREFKEY_DISPLAY_STATE", ScreenObserver.DisplayState.STATE_UNKNOWN.getCode());
  }

  public static void setAppUsageMobileQueryTs(long value) {
    putLong("KEY_APP_USAGE_MOBILE_QUERY_TS", value);
  }

  public static void setLimitsVoice(@Nullable String value) {
    putEncodedString("KEY_LIMITS_VOICE", value);
  }

  public static int getLastServiceState() {
    // -1 stands for no stored service state.
    return getInt2("KEY_LAST_SERVICE_STATE", -1);
  }

  public static void setAppUsageQueryTs(long value) {
    putLong("KEY_APP_USAGE_QUERY_TS", value);
  }

  public static String getLastNrHash() {
    return getString2("PREFKEY_LAST_NR_HASH");
  }

  public static long getTimestampTmServiceOff() {
    return getLong2("KEY_TIMESTAMP_TM_SERVICE_OFF", -1);
  }

  public static void setAppUsageWifiQueryTs(long value) {
    putLong("KEY_APP_USAGE_WIFI_QUERY_TS", value);
  }

  public static String getLimitsVoice() {
    return getDecodedString("KEY_LIMITS_VOICE", "");
  }

  public static int getLastRat() {
    return getInt2("KEY_LAST_RAT", 0);
  }

  public static boolean isHeartBeatState() {
    return getBoolean2("KEY_HEART_BEAT_STATE", false);
  }

  public static void setAutoTestMsgTrans(long value) {
    putLong("KEY_AUTO_TEST_MSG_TRANS", value);
  }

  @Nullable
  public static Boolean getUsageAccessRequired() {
    // -4711 is a sentinel: setUsageAccessRequired only stores 1 or 0, so reading -4711 means the
    // key was never written and null is returned; otherwise 1 gives true and 0 gives false.
    int value = getInt2("KEY_USAGE_ACCESS_REQUIRED", -4711);
    return (value == -4711) ? null : value > 0;
  }

  public static long getLastRatSsTs() {
    // Default is the current time at each call, as in getFacetimeLastTrigger.
    return getLong2("KEY_LAST_RAT_SS_TS", SystemInfo.getNowMillis());
  }

  public static long getAppUsageMobileQueryTs(long defValue) {
    return getLong2("KEY_APP_USAGE_MOBILE_QUERY_TS", defValue);
  }

  public static void setLastCallTs(long value) {
    putLong("KEY_LAST_CALL_TS", value);
  }

  public static void setLastRat(int value) {
    putInt("KEY_LAST_RAT", value);
  }

  @NonNull
  public static CellIdentity2 getSimOperatorInfo() {
    // An unset key yields the empty string, which is passed to CellIdentity2.fromJson unchanged;
    // setSimOperatorInfo writes the JSON text parsed here.
    String simOperatorInfoJson = getStringOrDefault("simOperatorInfo", "");
    return CellIdentity2.fromJson(simOperatorInfoJson);
  }

  public static void setLastCorelibVersion(int version, @NonNull String name) {
    // Both keys go through one editor and one apply, so the code and the name are written
    // together; getLastCorelibVersionCode and getLastCorelibVersion read them separately.
    new PrefsEditor()
        .putInt("KEY_LAST_CORELIB_VERSION_CODE", version)
        .putString("KEY_LAST_CORELIB_VERSION", name)
        .apply();
  }

  public static void setOptInTimestamp(long value) {
    putLong("KEY_OPT_IN_TS", value);
  }

  /**
   * Selects the typed put for each reset-table row; UNKNOWN rows are ignored.
   */
  public enum ValueType {UNKNOWN, STRING, INTEGER, LONG, FLOAT, BOOLEAN};

  /**
   * Writes the configured prefs.
   * @param conf configuration
   */
  public static void loadConfiguration(@NonNull CoreConfig conf) {

    // Nothing is opened or applied when the table is empty.
    if (!conf.getResetPrefsTable().isEmpty()) {

      // One editor collects every row so all values are applied together after the loop.
      PrefsEditor editor = new PrefsEditor();

      for (String[] data : conf.getResetPrefsTable()) {
        // Each row is read as key, value text and one-letter type code, in that order.
        String key = data[0];
        String value = data[1];
        ValueType valueType = parseValueType(data[2]);

        // Parsing happens inside the try, so a bad number such as "abc" with type "i" throws
        // NumberFormatException, is reported, and only that row is skipped while later rows still
        // go in.
        try {
          switch (valueType) {
            case STRING:
              editor.putString(key, value);
              break;

            case BOOLEAN:
              // Boolean.parseBoolean does not throw: only "true", ignoring case, gives true, and
              // any other text stores false.
              editor.putBoolean(key, Boolean.parseBoolean(value));
              break;

            case INTEGER:
              editor.putInt(key, Integer.parseInt(value));
              break;

            case LONG:
              editor.putLong(key, Long.parseLong(value));
              break;

            case FLOAT:
              editor.putFloat(key, Float.parseFloat(value));
              break;

            default:
              break;
          }
        } catch (Exception e) {
          MonitorManager.reportException(e);
        }
      }

      // Writes every row that parsed, in one apply.
      editor.apply();
    }
  }

  public static String getOuiEasybox() {
    return getStringOrDefault("KEY_OUI_EASYBOX", "");
  }

  public static void setSimOperatorInfo(@NonNull CellIdentity2 simOperatorInfo) {
    // Stored as the JSON text of simOperatorInfo; getSimOperatorInfo parses it back with
    // CellIdentity2.fromJson.
    putString("simOperatorInfo", simOperatorInfo.toJson().toString());
  }

  public static void setFacetimeLastTrigger(long value) {
    putLong("facetime.lasttrigger", value);
  }

  public static void setLastCallLogAppend(Long value) {
    putLong("PREFKEY_LAST_CALL_LOG_APPEND", value);
  }

  public static String getOuiFritzbox() {
    return getStringOrDefault("KEY_OUI_FRITZBOX", "");
  }

  public static void setHeartBeatState(boolean state) {
    putBoolean("KEY_HEART_BEAT_STATE", state);
  }

  public static void setNotificationLastTrigger(long value) {
    putLong("notification.lasttrigger", value);
  }

  public static long getAppUsageQueryTs(long defValue) {
    return getLong2("KEY_APP_USAGE_QUERY_TS", defValue);
  }

  @Nullable
  public static Boolean getOptInout() {
    int value = getInt2("KEY_OPT_INOUT", -4242);
    // -4242 marks a never-written key and gives null; setOptInout stores any int, so a stored
    // value above zero reads as true and zero or a negative one reads as false, while a stored
    // -4242 also reads as null.
    return (value == -4242) ? null : value > 0;
  }

  public static String getSignalLevelSourceRatValidity(@NonNull String ratName) {
    // Returns null when nothing was stored for this name.
    return getString2("KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_" + ratName);
  }

  public static void setScreenLastTrigger(long value) {
    putLong("screen.lasttrigger", value);
  }

  // Public entry points for readers of the package-private base class.

  public static int getInt2(@NonNull String key, int defValue) {
    // Qualified with LocalPrefsStore because an unqualified getInt2 here would resolve to this
    // hiding method and call itself endlessly.
    return LocalPrefsStore.getInt2(key, defValue);
  }

  public static long getInitTimestamp() {
    // The time the preferences file was first stamped, or 0 when it carries no stamp.
    return LocalPrefsStore.getInitTimestamp();
  }

  public static long getLong2(@NonNull String key, long defValue) {
    // Qualified for the same reason as getInt2, to reach the base method instead of recursing.
    return LocalPrefsStore.getLong2(key, defValue);
  }

  @NonNull
  public static String getStringOrDefault(@NonNull String key, @NonNull String defValue) {
    // Qualified to reach the base method; the default is returned when the key is absent.
    return LocalPrefsStore.getStringOrDefault(key, defValue);
  }
}
