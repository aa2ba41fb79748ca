package com.tm.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Provide functionality to format byte values as a string
 */
public class ByteFormatter {

    /** Styles available for rendering byte numbers **/
    public enum FormatStyle {
        INTEGER,
        DECIMAL
    }

    /** Normalized Units. **/
    public enum Unit {
        B,
        KB,
        MB,
        GB
    }

    private static DecimalFormat preciseFormat = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat integerFormat = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
    private static DecimalFormat shortFormat = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US));

    /**
     * Formats the value by appending the normalized unit.
     *
     * @param bytesVal the raw byte value
     * @param style    desired style
     * @return string containing the value with the unit extension. i.e. 15 KB
     */
    public static String formatBytes(double bytesVal, FormatStyle style) {
        Unit unit;
        double val;
        double bval = Math.abs(bytesVal);
        if (bval < 1024.0) {
            unit = Unit.B;
            val = bytesVal;
        } else if (bval < 1048576.0) {
            unit = Unit.KB;
            val = bytesVal / 1024.0;
        } else if (bval < 1073741824.0) {
            unit = Unit.MB;
            val = bytesVal / 1048576.0;
        } else {
            unit = Unit.GB;
            val = bytesVal / 1073741824.0;
        }

        String ret;
        if (style == FormatStyle.DECIMAL) {
            ret = preciseFormat.format(val);
        } else {
            if (unit != Unit.B && val < 10.0) {
                ret = shortFormat.format(val);
            } else {
                ret = integerFormat.format(val);
            }
        }

        return ret + " " + unit.name();
    }
}
