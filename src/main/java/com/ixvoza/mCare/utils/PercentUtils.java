package com.ixvoza.mCare.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Parsing and formatting for percent values
 */
public final class PercentUtils {

    private static final DecimalFormat nf =
            new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));

    /**
     * De-serialize a String value representing a percentage to a float value
     *
     * @param percentString String in the form 'xxx%'
     * @return a float percent between 0.0 and 1.0 or -1 for failure
     */
    public static float parsePercent(String percentString) {
        // Accepts "0%" to "100%", so "45.5%" gives 0.455. A body that is not a number, like
        // "abc%", makes Float.parseFloat throw NumberFormatException instead of returning -1.
        if (!StringUtils.isNullOrEmpty(percentString) &&
                percentString.endsWith("%") &&
                percentString.length() > 1) {
            float val =
                    Float.parseFloat(percentString.substring(0, percentString.length() - 1));
            if (val < 0 || val > 100) {
                return -1;
            }
            return val / 100.0f;
        }
        return -1;
    }
}
