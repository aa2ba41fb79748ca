/*
 * Encodes a string as UTF-8 bytes and returns an empty array for null or empty input.
 */
package com.huawei.hms.nearby;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class StringBytesUtil {
    public static byte[] toUtf8Bytes(String value) {
        // TextUtils.isEmpty covers both null and "", so callers never get null back.
        if (TextUtils.isEmpty(value)) {
            return new byte[0];
        }
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
