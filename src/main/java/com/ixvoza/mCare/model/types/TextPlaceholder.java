/*
 * Pairs placeholder tags, written in double braces, with constants, and resolves a tag string back
 * to its constant through a case-insensitive search. toString returns the tag itself.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum TextPlaceholder {
    DAY ("{{day}}"),
    DAYS ("{{days}}"),
    DATE ("{{date}}"),
    DAY_MONTH_TIMESTAMP("{{dayMonthTimestamp}}"),
    DAY_FULL_MONTH_TIMESTAMP("{{dayFullMonthTimestamp}}"),
    HOUR_MINUTE_TIMESTAMP("{{hourMinuteTimestamp}}"),
    EURO_CENTS("{{eur}}"),
    DAY_MONTH_YEAR_TIMESTAMP("{{dayMonthYearTimestamp}}"),
    START_DAY_MONTH_YEAR_TIMESTAMP("{{startDayMonthYearTimestamp}}"),
    END_DAY_MONTH_YEAR_TIMESTAMP("{{endDayMonthYearTimestamp}}"),
    START_DAY_MONTH_TIMESTAMP("{{startDayMonthTimestamp}}"),
    END_DAY_MONTH_TIMESTAMP("{{endDayMonthTimestamp}}"),
    FULL_MONTH_TIMESTAMP("{{fullMonthTimestamp}}"),
    FULL_MONTH_YEAR_TIMESTAMP("{{fullMonthYearTimestamp}}"),
	CENTESIMALS("{{centesimals}}"),
	CREDIT_CARD("{{creditCard}}"),
    /**
     * The lookup skips this constant's null tag, and its toString returns null.
     */
    _UNKNOWN(null);

    private String tag;

    TextPlaceholder(String tag)
    {
        this.tag = tag;
    }

    /**
     * The braces are part of the match: "{{DATE}}" returns DATE, but "date" finds nothing, logs a
     * warning and returns _UNKNOWN. A null argument also ends in _UNKNOWN.
     */
    public static TextPlaceholder fromString(String valStr)
    {
        for (TextPlaceholder tags : TextPlaceholder.values()) {
            if(tags.tag != null && tags.tag.equalsIgnoreCase(valStr))
            {
                return tags;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown GenericText Replacer Tag: " + valStr);
        return _UNKNOWN;
    }

    @Override
    public String toString()
    {
        return tag;
    }
}
