package com.ixvoza.mCare.utils;

/**
 * Null-safe text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * Splits on \n, \r\n or \r; a null text gives no lines.
     */
    public static String[] splitLines(String text) {
        return text == null ? new String[0] : text.split("\\r?\\n|\\r");
    }
}
