/*
 * Converts between JSON and objects through one shared Gson. It is created lazily on first use,
 * with lenient parsing, complex map key serialization, NaN and infinity allowed, and HTML escaping
 * turned off. Both directions return null instead of throwing when the input is empty or Gson
 * reports a parse error.
 */
package com.huawei.hms.nearby;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * json utilities
 *
 */
public class JsonUtils {

    private static volatile Gson gson = null;

    private static GsonBuilder newGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        gsonBuilder.serializeSpecialFloatingPointValues();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.setLenient();
        return gsonBuilder;
    }

    public static <T> T fromJson(String json, Class<T> ofType) {
        if (TextUtils.isEmpty(json) || ofType == null) {
            return null;
        }
        try {
            return getGson().fromJson(json, ofType);
        } catch (JsonParseException e) {
            NearbyLogger.debug("JsonUtils", "JsonParseException:" + e.getMessage());
        }
        return null;
    }

    public static String toJson(Object src) {
        if (src == null) {
            return null;
        }
        try {
            return getGson().toJson(src);
        } catch (JsonParseException e) {
            NearbyLogger.error("JsonUtils", "JsonParseException:" + e.getMessage());
        }
        return null;
    }

    /**
     * Uses double-checked locking: the volatile field lets readers skip the lock once the instance
     * is published, and the second check inside the lock stops two threads from each building one.
     */
    private static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    gson = newGsonBuilder().create();
                }
            }
        }
        return gson;
    }
}
