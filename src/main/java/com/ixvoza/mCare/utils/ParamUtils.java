/*
 * Reads a string map out of a Bundle and the query parameters out of a URI string, falling back to
 * a default value or null when the input is missing or unusable.
 */
package com.ixvoza.mCare.utils;

import android.net.Uri;
import android.os.Bundle;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import java.io.Serializable;
import java.util.HashMap;

public final class ParamUtils {

    public static HashMap<String, String> getHashMapExtra(Bundle extras, String key, HashMap<String, String> defaultValue) {
        HashMap<String, String> value = defaultValue;
        if (extras != null) {
            Serializable serializable = extras.getSerializable(key);
            if (serializable != null) {
                // Unchecked cast: a non-null value that is not a HashMap throws
                // ClassCastException; a null bundle or missing key yields defaultValue.
                value = (HashMap<String, String>) serializable;
            }
        }
        return value;
    }

    public static HashMap<String, String> parseQueryParameters(String uriString) {
        if (uriString != null) {
            try {
                Uri uri = Uri.parse(uriString);
                HashMap<String, String> map = new HashMap<>();
                // Opaque URIs make getQueryParameterNames throw UnsupportedOperationException,
                // which is logged and turned into null; a repeated name keeps its first value, and
                // a URI without a query gives an empty map.
                for (final String name : uri.getQueryParameterNames()) {
                    map.put(name, uri.getQueryParameter(name));
                }
                return map;
            } catch (UnsupportedOperationException e) {
                AppLogger.logDebugWithThrowable(LogCategory.DEEPLINK, "Skipping QueryParameters extraction from deeplink " + uriString, e);
            }
        }
        return null;
    }
}
