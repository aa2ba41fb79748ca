package com.tm.util;

public class SafeParser {

    /** Parses the string as an Integer, returning the default value on null or invalid input. **/
    public static Integer parseIntOrDefault(String intStr, Integer defaultVal) {
        try {
            return intStr != null ? Integer.valueOf(intStr) : defaultVal;
        } catch (NumberFormatException ignored) {
            return defaultVal;
        }
    }
}
