package com.tm.transmission;

import androidx.annotation.Nullable;

/**
 * Helpers for the plain-text report format, where values sit in "key{value}" blocks and list
 * items are joined with "#".
 */
public final class ReportBuilder {

    private ReportBuilder() {
    }

    /**
     * Drops the braces that would end or open a block; null gives "".
     */
    public static String escapeBraces(@Nullable String value) {
        return value == null ? "" : value.replace("{", "").replace("}", "");
    }

    /**
     * Like escapeBraces, and drops the "#" list separator too.
     */
    public static String escapeSpecial(@Nullable String value) {
        return escapeBraces(value).replace("#", "");
    }
}
