/*
 * Pulls single values out of loosely formatted key=value text whose fields are separated by
 * commas, spaces, braces or plus signs. getString, getInt and getBoolean all go through findValue
 * from offset 0 and return null when no value can be cut out.
 */
package com.tm.util;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyValueParser {

    /**
     * A value ends at a comma, space, '}', '+' or the end of the input.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[, }+]|$");

    private static int findIndex(final Pattern pattern, final String testSequence, final int start) {
        final Matcher matcher = pattern.matcher(testSequence);
        return matcher.find(start) ? matcher.start() : -1;
    }
    
    /**
     * Any value other than true, in any letter case, parses to false.
     */
    @Nullable
    public static Boolean getBoolean(String key, String source) {
        final String value = getString(key, source);
        Boolean ret = null;
        if(value != null) {
            try {
                ret = Boolean.parseBoolean(value);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    
    /**
     * Takes the first plain-text occurrence of key at or after generalOffset, skips one character
     * after it and reads up to the next separator. Example: key rssi in "rssi = -71, snr=5}"
     * becomes "rssi=-71, snr=5}", the comma sits at 8, giving -71.
     */
    @Nullable
    public static String findValue(String key, String source, int generalOffset) {
        try {
            String workSrc = source.replaceAll(" = ", "=");
            int nameIndex = workSrc.indexOf(key, generalOffset);
            if (nameIndex > -1) {
                int valueIndex = KeyValueParser.findIndex(SEPARATOR_PATTERN, workSrc, nameIndex);
                if (valueIndex > -1)
                    return workSrc.substring(nameIndex + key.length() + 1, valueIndex).trim();
            }
        } catch (Exception e) { // regex exceptions and more ..
        }
        return null;
    }

    /**
     * Non-numeric values give null.
     */
    @Nullable
    public static Integer getInt(String key, String source) {
        final String value = getString(key, source);
        Integer ret = null;
        if(value != null) {
            try {
                ret = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }
    
    @Nullable
    public static String getString(String key, String source) {
        return findValue(key, source, 0);
    }
}
