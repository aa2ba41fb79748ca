/*
 * Stores passwords as one JSON object held in the WIFI_PASSWORDS string preference, keyed by four
 * parts joined with hyphens. Every call reads and parses the whole object, and each write
 * re-serialises and stores all of it, replacing the previous object.
 */
package com.ixvoza.mCare.storage;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.HashMap;

/**
 * Cache for Wi-Fi passwords.
 * The value stored in the preferences is a HashMap serialized in a String.
 *
 * The HashMap key is a composite key built from four parameters joined with "-".
 * The HashMap value is the password.
 */
public final class KeyValueStore {

    /**
     * Example: parts "a", "b", "c", "d" give the key a-b-c-d. A null part is concatenated as the
     * text null.
     */
    private String buildKey(String part1, String part2, String part3, String part4) {
        return part1 + "-" + part2 + "-" + part3 + "-" + part4;
    }

    @Nullable
    public String getValue(String part1, String part2, String part3, String part4) {
        String value;
        String mapSerialized = AppPreferences.wifiPasswordsPref.readValue(null);
        // Gson returns null for a null or empty stored string, which the following check treats as
        // having no entries.
        HashMap<String, String> map = new Gson().fromJson(mapSerialized, HashMap.class);

        if (map == null || map.isEmpty()) {
            value = null;
        } else {
            value = map.get(buildKey(part1, part2, part3, part4));
            // An empty stored password is reported as null, the same as a missing key.
            if (StringUtils.isNullOrEmpty(value)) {
                value = null;
            }
        }

        return value;
    }

    public void putValue(String part1, String part2, String part3, String part4, String value) {
        String key = buildKey(part1, part2, part3, part4);
        // When nothing is stored yet the parse yields null, so a new map is started before the
        // entry is added.
        HashMap<String, String> map = new Gson().fromJson(AppPreferences.wifiPasswordsPref.readValue(null), HashMap.class);
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
        String mapParsed = new Gson().toJson(map);
        AppPreferences.wifiPasswordsPref.writeValue(mapParsed);
    }

    public boolean removeValue(String part1, String part2, String part3, String part4) {
        boolean contains = true;

        final String storedHashMap = AppPreferences.wifiPasswordsPref.readValue(null);
        final Gson gson = new Gson();
        final HashMap<String, String> map = gson.fromJson(storedHashMap, HashMap.class);
        final String key = buildKey(part1, part2, part3, part4);

        // Only a non-empty value counts as present. A key mapped to an empty string is not
        // removed, nothing is written, and the method returns false.
        if (map != null && !StringUtils.isNullOrEmpty(map.get(key))) {
            map.remove(key);
            final String mapParsed = gson.toJson(map);
            AppPreferences.wifiPasswordsPref.writeValue(mapParsed);
        } else {
            contains = false;
        }

        return contains;
    }
}
