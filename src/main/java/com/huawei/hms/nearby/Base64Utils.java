/*
 * Wraps android.util.Base64 decoding and encoding so that failures are logged under TAG with the
 * exception class and message instead of being thrown. On failure the decoders return an empty
 * array and the encoder returns null.
 */
package com.huawei.hms.nearby;

import android.util.Base64;

/**
 * base64 tool
 *
 */
public class Base64Utils {
    private static final String TAG = "g";

    public static byte[] decodeString(String s, int flags) {
        try {
            return Base64.decode(s, flags);
        } catch (Exception e) {
            NearbyLogger.error(TAG, e.getClass().getSimpleName() + " , message2 : " + e.getMessage());
            // Callers cannot tell a failed decode from empty input, because both give a
            // zero-length array.
            return new byte[0];
        }
    }

    public static byte[] decodeBytes(byte[] input, int flags) {
        try {
            return Base64.decode(input, flags);
        } catch (Exception e) {
            NearbyLogger.error(TAG, e.getClass().getSimpleName() + " , message0 : " + e.getMessage());
            return new byte[0];
        }
    }

    public static String encodeToString(byte[] input, int flags) {
        try {
            return Base64.encodeToString(input, flags);
        } catch (Exception e) {
            NearbyLogger.error(TAG, e.getClass().getSimpleName() + " , message5 : " + e.getMessage());
            return null;
        }
    }
}
