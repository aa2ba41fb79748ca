/*
 * Converts usage section strings to constants for Jackson. It compares case-insensitively against
 * each stored string rather than the constant name, and maps unmatched input, with a logged
 * warning, to _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum UsageSection {
    USAGEINPLAN_XL("USAGEINPLAN_XL"),
    USAGEEXTRATARIFF_XL("USAGEEXTRATARIFF_XL"),
    USAGEADDON_XL("USAGEADDON_XL"),
    USAGEACCOUNTNUMBERS_XL("USAGEACCOUNTNUMBERS_XL"),
    USAGESUBSCRIBEDSERVICES_XL("USAGESUBSCRIBEDSERVICES_XL"),
    USAGEEXTRASPENDINGLIMITS_XL("USAGEEXTRASPENDINGLIMITS_XL"),
    MENU("MENU"),
    USAGEFIXEDPLAN_XL("USAGEFIXEDPLAN_XL"),
    /**
     * The stored string differs from the constant name, so "USAGEFIXEDCHANNELS_XL" resolves to
     * this constant, while "USAGEFIXEDCHANNELPACKS_XL" resolves to _UNKNOWN.
     */
    USAGEFIXEDCHANNELPACKS_XL("USAGEFIXEDCHANNELS_XL"),

    /**
     * These two sentinels carry non-null strings, so "NONE_LOADING" and "NONE_NONE" match them
     * directly without a warning.
     */
    _LOADING("NONE_LOADING"),
    _UNKNOWN("NONE_NONE");

    private String mNameStr;

    UsageSection(String nameStr)
    {
        this.mNameStr = nameStr;
    }

    @JsonCreator
    public static UsageSection fromString(String valStr) {
        for (UsageSection section : UsageSection.values()) {
            if(section.mNameStr != null && section.toString().equalsIgnoreCase(valStr))
            {
                return section;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown enum name: " + valStr);
        return _UNKNOWN;
    }

    @Override
    public String toString()
    {
        return mNameStr;
    }
}
