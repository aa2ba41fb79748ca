/*
 * Converts between bytes and lowercase hex text, two characters per byte, so {0x0a, (byte) 0xff}
 * becomes "0aff" and back again.
 */
package com.huawei.hms.nearby;

import java.util.Locale;

public class HexUtils {
    public static String toHex(byte[] bytes) {
        // Null input and empty input both give "".
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        // An odd trailing character is ignored because the length is halved, so "0af" gives one
        // byte.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt((i * 2) + 1), 16));
        }
        return data;
    }
}
