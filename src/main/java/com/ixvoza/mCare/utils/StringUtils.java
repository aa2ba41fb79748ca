package com.ixvoza.mCare.utils;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.TextPlaceholder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Text helpers: empty checks, number formatting, request keys and the localized texts of the session.
 */
public final class StringUtils {

    /** Two digits at least, as in day and month numbers ("05"). */
    public static final DecimalFormat decimalFormat = new DecimalFormat("00");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static String formatNumber(long number, DecimalFormat format) {
        synchronized (format) {
            return format.format(number);
        }
    }

    /** An amount in cents as euros, as EURO_CENTS placeholders show it: with two decimals, or rounded to whole euros. */
    public static String formatAmount(int cents, boolean withDecimals) {
        return String.format(java.util.Locale.getDefault(), withDecimals ? "%.2f\u20ac" : "%.0f\u20ac", cents / 100d);
    }

    /** A request parameter name as a JSON key: the getter's name with its first letter in lower case. */
    public static String normalizeKey(String key) {
        if (isEmpty(key)) {
            return key;
        }
        return Character.toLowerCase(key.charAt(0)) + key.substring(1);
    }

    /** The text with each occurrence of target replaced; null stays null. */
    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement == null ? "" : replacement);
    }

    public static String[] splitLines(String text) {
        return text == null ? new String[0] : text.split("\r?\n");
    }

    /**
     * A value is literal text, not a key of the language tables, unless it is one dotted lower-case
     * word such as "texts.inapp.ok".
     */
    public static boolean isLiteralText(String value) {
        return value == null || !value.matches("[a-z0-9_]+(\\.[a-zA-Z0-9_]+)+");
    }

    /**
     * The value that stands for a placeholder: timestamps (ms) as dates or times in the app's
     * formats, cents as euros, a card number by its last four digits; others as they are.
     */
    public static String formatReplacement(TextPlaceholder tag, String value) {
        try {
            switch (tag) {
                case DAY_MONTH_TIMESTAMP:
                case START_DAY_MONTH_TIMESTAMP:
                case END_DAY_MONTH_TIMESTAMP:
                    return formatDate(DateUtils2.dayMonthFormat, value);
                case DAY_FULL_MONTH_TIMESTAMP:
                    return formatDate(DateUtils2.dayMonthLongFormat, value);
                case HOUR_MINUTE_TIMESTAMP:
                    return formatDate(DateUtils2.timeFormat, value);
                case DAY_MONTH_YEAR_TIMESTAMP:
                case START_DAY_MONTH_YEAR_TIMESTAMP:
                case END_DAY_MONTH_YEAR_TIMESTAMP:
                    return formatDate(DateUtils2.shortDateFormat, value);
                case FULL_MONTH_TIMESTAMP:
                    return formatDate(DateUtils2.monthFormat, value);
                case FULL_MONTH_YEAR_TIMESTAMP:
                    return formatDate(DateUtils2.monthYearFormat, value);
                case EURO_CENTS:
                    return String.format(java.util.Locale.getDefault(), "%.2f\u20ac", Long.parseLong(value.trim()) / 100d);
                case CREDIT_CARD:
                    return value.length() > 4 ? "**** " + value.substring(value.length() - 4) : value;
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            return value;
        }
    }

    private static String formatDate(DateFormat format, String millis) {
        synchronized (format) {
            return format.format(new Date(Long.parseLong(millis.trim())));
        }
    }

    /** true or false for those words (any case), else null. */
    public static Boolean parseBoolean(String text) {
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        return "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
    }

    /** The text of the key in the session's language tables (or the bundled string), else the key. */
    public static String getText(String key) {
        return Session.getInstance().getStringOrKey(key);
    }

    /** Text for display: a key of the language tables is looked up, literal text stays as it is; null is empty. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        return isLiteralText(text) ? text : getText(text);
    }

    /** An amount with two decimals (or none) followed by the given currency text, e.g. ("", 12.5f, true) as "12.50". */
    public static String formatAmount(String currency, float amount, boolean withDecimals) {
        return String.format(java.util.Locale.getDefault(), withDecimals ? "%.2f%s" : "%.0f%s", amount, currency);
    }

    /** HTML text as styled text; with newLines, its line breaks are kept as such. */
    public static CharSequence getStyledTextFromHtml(String html, boolean newLines) {
        String text = newLines && html != null ? html.replace("\n", "<br>") : html;
        return android.text.Html.fromHtml(text == null ? "" : text, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /** HTML text as a whole page for a web view, sized to the screen's width. */
    public static String getVodafoneHtml(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * The text for display (a key of the language tables looked up, as {@link #sanitize}) cut to its first maxLength
     * characters; a negative maxLength or a shorter text leaves it whole.
     */
    public static String truncate(String text, int maxLength) {
        String shown = sanitize(text);
        return maxLength < 0 || shown.length() <= maxLength ? shown : shown.substring(0, maxLength);
    }

    /** The text without accents (as analytics labels want it, "\u00daltima" as "Ultima"); null stays null. */
    public static String normalize(String text) {
        return text == null ? null
                : java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
