/*
 * Keeps app settings and session data in a single encrypted SharedPreferences file, opened lazily
 * on first access through the application context. Each setting is a typed Pref constant holding
 * its storage key and a default. Every read and write goes through getPreferences, which creates
 * the encrypted file on first use, copies a fixed set of values from an older unencrypted file,
 * and then deletes that file. If the encrypted file cannot be created, the shared handle stays
 * null: reads return the default and writes are dropped with a debug log. getLocale adds a
 * fallback that stores the detected system locale.
 */
package com.ixvoza.mCare.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.utils.DateUtils2;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

public final class AppPreferences {

    /**
     * Each constant's key, set in the static block, is the name its value is stored under.
     * Renaming a key leaves any value already saved under the old name unreachable.
     */
    public static final StringPref localePref;
    public static final StringPref ssoAccessTokenPref;
    public static final StringPref ssoRefreshTokenPref;
    public static final StringPref ssoAuthMethodPref;
    public static final StringPref ssoAuthUsernamePref;
    public static final StringPref ssoDeviceIdPref;
    public static final StringPref netperformDeanonIdPref;
    public static final IntegerPref tcVersionLocalPref;
    public static final BooleanPref walkthroughViewedPref;
    public static final StringPref biometricsPinPref;
    public static final BooleanPref neverShowRateMeAgainPref;
    public static final IntegerPref registerAccountReminderRequestPref;
    public static final StringPref wifiPasswordsPref;
    public static final BooleanPref alreadyRequestNotificationsPermissionPref;

    /**
     * Lazily created shared handle. It stays null until getOrCreatePreferences succeeds, and
     * creation is retried on every later access while it keeps failing.
     */
    private static SharedPreferences preferences = null;

    static {
        localePref = new StringPref("SETTING_LOCALE");
        ssoAccessTokenPref = new StringPref("SSO_ACCESS_TOKEN");
        ssoRefreshTokenPref = new StringPref("SSO_REFRESH_TOKEN");
        ssoAuthMethodPref = new StringPref("SSO_AUTH_METHOD");
        ssoAuthUsernamePref = new StringPref("SSO_AUTH_USERNAME");
        ssoDeviceIdPref = new StringPref("SSO_DEVICE_ID");
        netperformDeanonIdPref = new StringPref("NETPERFORM_DEANON_ID");
        tcVersionLocalPref = new IntegerPref("TC_VERSION_LOCAL");
        walkthroughViewedPref = new BooleanPref("WALKTHROUGH_VIEWED");
        biometricsPinPref = new StringPref("BIOMETRICS_PIN");
        neverShowRateMeAgainPref = new BooleanPref("NEVER_SHOW_RATE_ME_AGAIN");
        wifiPasswordsPref = new StringPref("WIFI_PASSWORDS");
        registerAccountReminderRequestPref = new IntegerPref("REGISTER_ACCOUNT_REMINDER_REQUEST");
        alreadyRequestNotificationsPermissionPref = new BooleanPref("ALREADY_REQUEST_NOTIFICATIONS_PERMISSION");
    }

    /**
     * Copies only the SETTING_LOCALE, TC_VERSION_LOCAL, REGISTER_ACCOUNT_REMINDER_REQUEST,
     * WALKTHROUGH_VIEWED and NEVER_SHOW_RATE_ME_AGAIN entries; every other legacy entry, including
     * the SSO and PIN keys, is discarded. A known key holding an unexpected type is also skipped,
     * for example SETTING_LOCALE stored as an Integer.
     */
    private static void migrateLegacyPreferences(@NonNull Map<String, ?> legacyPreferences) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, ?> entry : legacyPreferences.entrySet()) {
                if (entry.getValue() instanceof String) {
                    if (localePref.getKey().equals(entry.getKey())) {
                        editor.putString(entry.getKey(), (String) entry.getValue());
                    }
                } else if (entry.getValue() instanceof Integer) {
                    if (tcVersionLocalPref.getKey().equals(entry.getKey()) || registerAccountReminderRequestPref.getKey().equals(entry.getKey())) {
                        editor.putInt(entry.getKey(), (Integer) entry.getValue());
                    }
                } else if (entry.getValue() instanceof Boolean) {
                    if (walkthroughViewedPref.getKey().equals(entry.getKey()) ||
                            neverShowRateMeAgainPref.getKey().equals(entry.getKey())) {
                        editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                    }
                }
            }

            // commit writes synchronously, so the copied values are on disk before
            // getOrCreatePreferences returns the handle.
            editor.commit();
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to copy non " +
                    "Encrypted preferences because SharedPreferences file is null");
        }
    }

    /**
     * Synchronized so that concurrent first accesses create the encrypted file and migrate only
     * once; later calls see a non-null handle and return at once. The order matters: the legacy
     * map is read into memory first, then the legacy file is deleted, then the in-memory copy is
     * migrated, so deleting the file cannot lose the values being moved. If creation throws,
     * preferences stays null and null is returned.
     */
    static synchronized SharedPreferences getOrCreatePreferences(Context context) {
        if (preferences == null) {
            try {
                createEncryptedPreferences(context);
                Map<String, ?> legacyPreferences = getLegacyPreferences(context);
                // An empty legacy map, as after a previous migration has cleared the file, skips
                // both the delete and the migration.
                if (!legacyPreferences.isEmpty()) {
                    deleteLegacyPreferences(context);
                    migrateLegacyPreferences(legacyPreferences);
                }
            } catch (GeneralSecurityException | IOException e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "An error occurred while creating instance of EncryptedSharedPreferences", e);
            }
        }
        return preferences;
    }

    @NonNull
    private static Map<String, ?> getLegacyPreferences(Context context) {
        return context.getSharedPreferences("mCarePreferences", Context.MODE_PRIVATE).getAll();
    }

    @NonNull
    public static CountryCode getLocale() {
        String countryCodeStringValue = localePref.get();
        CountryCode locale = null;

        if (countryCodeStringValue != null) {
            locale = CountryCode.fromString(countryCodeStringValue);
            if (locale != CountryCode._UNKNOWN) {
                return locale;
            }
        }

        // setting not present: set to system locale
        AppLogger.logInfo(AppLogger.LogCategory.MCARE, "SETTING_LOCALE not set, will set to system locale match");
        locale = detectSystemLocale(MCareApplication.getInstance());
        localePref.writeValue(locale.toString());
        DateUtils2.applyLocale(locale);

        return locale;
    }

    /**
     * Always resolves through the application singleton, so Pref methods need no Context but
     * depend on that instance being available.
     */
    private static SharedPreferences getPreferences() {
        Context context = MCareApplication.getInstance();
        return getOrCreatePreferences(context);
    }

    @NonNull
    public static CountryCode detectSystemLocale(@NonNull final Context context) {
        final String languageFilter = context.getResources().getConfiguration().locale.getLanguage();
        final CountryCode value = CountryCode.fromString(languageFilter);
        if (value != CountryCode._UNKNOWN) {
            AppLogger.logInfo(AppLogger.LogCategory.MCARE, "System locale matches directly mCare CountryCode: " + value);
            return value;
        } else {
            AppLogger.logInfo(AppLogger.LogCategory.MCARE, "System locale does not match directly mCare CountryCode, defaulting to ENGLISH");
            return CountryCode.ENGLISH;
        }
    }

    /**
     * Values are encrypted with AES-256-GCM and key names with deterministic AES-256-SIV, which
     * keeps contains and lookups by key working. The master key uses the default alias in the
     * Android keystore.
     */
    private static void createEncryptedPreferences(Context context) throws GeneralSecurityException, IOException {
        preferences = EncryptedSharedPreferences.create(context,
                "mvaPreferences",
                new MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Clears the entries first, committing synchronously, and then removes the backing XML file
     * from the app's shared_prefs directory, whose path is derived as the parent of the files
     * directory.
     */
    private static void deleteLegacyPreferences(Context context) {
        context.getSharedPreferences("mCarePreferences", Context.MODE_PRIVATE).edit().clear().commit();
        File file = new File(context.getFilesDir().getParent() + "/shared_prefs/" + "mCarePreferences.xml");
        file.delete();
    }

    /**
     * Base for the typed preferences: it holds the storage key and the default that get() passes
     * on, while subclasses supply the typed read and write.
     */
    private abstract static class Pref<T> {

        private String key;
        private T defaultValue;

        protected Pref(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Takes the default explicitly so callers can override the built-in one, as KeyValueStore
         * does by passing null.
         */
        public abstract T readValue(T defaultValue);

        /**
         * Returns false both when the key is absent and when storage is unavailable, so a false
         * result does not tell the two cases apart.
         */
        public boolean exists() {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                return preferences.contains(key);
            }
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible verify if preference exists because the SharedPreferences is null");
            return false;
        }

        @Nullable
        public T get() {
            return readValue(defaultValue);
        }

        protected String getKey() {
            return key;
        }

        /**
         * apply updates the in-memory map at once and writes to disk in the background, so later
         * reads see the removal immediately.
         */
        public void remove() {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.apply();
                AppLogger.logStackTrace(AppLogger.LogCategory.STORAGE, "Removing preference [Name: " + getKey() + "]", 3);
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to remove the preference: " +
                        getKey() + " because the SharedPreferences is null");
            }
        }

    }

    /**
     * The default is null, so get() returns null for a missing key or for unavailable storage.
     */
    public static final class StringPref extends Pref<String> {

        private StringPref(String key) {
            super(key, null);
        }

        @Override
        public String readValue(String defaultValue) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                return preferences.getString(getKey(), defaultValue);
            }
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to get the preference : " +
                    getKey() + " [Type: String] because the SharedPreferences is null, returning defaultValue: " + defaultValue);
            return defaultValue;
        }

        public void writeValue(String value) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getKey(), value);
                editor.apply();
                // The value is not logged: string preferences hold tokens, PINs and passwords
                AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Saved preference [Type: String] [Name: " + getKey() +
                        "]");
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to save the preference : " +
                        getKey() + " [Type: String] because the SharedPreferences is null");
            }
        }


    }

    /**
     * The default is 0, so get() cannot tell a stored 0 from a missing key; use exists() for that.
     */
    public static final class IntegerPref extends Pref<Integer> {

        private IntegerPref(String key) {
            super(key, 0);
        }

        @Override
        public Integer readValue(Integer defaultValue) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                return preferences.getInt(getKey(), defaultValue);
            }
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to get the preference : " +
                    getKey() + " [Type: Integer] because the SharedPreferences is null, returning defaultValue: " + defaultValue);
            return defaultValue;
        }

        public void writeValue(Integer value) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(getKey(), value);
                editor.apply();
                // Unlike StringPref, the new value itself is included in the log.
                AppLogger.logStackTrace(AppLogger.LogCategory.STORAGE,
                        "Saved preference [Type: Integer] [Name: " + getKey() + "] [New value: " + value + "]", 3);
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to save the preference : " +
                        getKey() + " [Type: Integer] because the SharedPreferences is null");
            }
        }

    }

    /**
     * The default is false; as with IntegerPref, exists() separates a stored false from absence.
     */
    public static final class BooleanPref extends Pref<Boolean> {

        private BooleanPref(String key) {
            super(key, false);
        }

        @Override
        public Boolean readValue(Boolean defaultValue) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                return preferences.getBoolean(getKey(), defaultValue);
            }
            AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to get the preference : " +
                    getKey() + " [Type: Boolean] because the SharedPreferences is null, returning defaultValue: " + defaultValue);
            return defaultValue;
        }

        public void writeValue(Boolean value) {
            final SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(getKey(), value);
                editor.apply();
                AppLogger.logStackTrace(AppLogger.LogCategory.STORAGE,
                        "Saved preference [Type: Boolean] [Name: " + getKey() + "] [New value: " + value + "]", 3);
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.STORAGE, "Was not possible to save the preference : " +
                        getKey() + " [Type: Boolean] because the SharedPreferences is null");
            }
        }

    }
}
