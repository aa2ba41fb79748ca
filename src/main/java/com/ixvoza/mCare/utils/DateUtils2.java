/*
 * Formats and builds dates for display, HTTP headers and day counts, using shared static formatter
 * instances. The static initializer fixes the HTTP formatter to GMT and then calls applyLocale
 * with English, so every other formatter is non-null before first use; later applyLocale calls
 * swap the locale-dependent formatters together. Relative labels use daysFromToday, which passes
 * GMT to daysBetween, and then take their label strings either from the Session or from resources
 * in the preferred locale. The Calendar and Date builders zero out the time of day in the device's
 * default zone.
 */
package com.ixvoza.mCare.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {

    /**
     * Assigned only by applyLocale; each format method reads whichever instance was last assigned,
     * so a locale change affects only later calls.
     */
    public static DateFormat dateTimeFormat;
    public static DateFormat longDateFormat;
    public static DateFormat shortDateFormat;
    public static DateFormat dashedDateFormat;
    public static DateFormat dayMonthFormat;
    public static DateFormat dayMonthLongFormat;
    public static DateFormat monthFormat;
    public static DateFormat monthYearFormat;
    public static DateFormat timeFormat;
    public static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    /**
     * Fixed to English names and the GMT zone and untouched by applyLocale, giving the weekday,
     * date, time and zone layout of HTTP date headers.
     */
    public static final DateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    static {
        httpDateFormat.setTimeZone(gmtZone);
        applyLocale(CountryCode.ENGLISH);
    }

    /**
     * Order is day, month, year; only day and month go through StringUtils.formatNumber, while the
     * year is written as a plain integer. For day 7, month 3 and separator "-" the result is
     * formatted 7, "-", formatted 3, "-", then the year.
     */
    public static String formatDateParts(int year, int month, int day, String separator) {
        return joinWithSeparator(Arrays.asList(
                StringUtils.formatNumber(day, StringUtils.decimalFormat),
                StringUtils.formatNumber(month, StringUtils.decimalFormat),
                Integer.toString(year)),
                separator);
    }

    public static String formatCalendar(Calendar calendar, String separator) {
        // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 is written as 3.
        return formatDateParts(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                separator);
    }

    /**
     * The separator goes only between elements, never after the last; an empty list yields "" and
     * a single element comes back with no separator.
     */
    public static String joinWithSeparator(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            sb.append(strings.get(i));
            if (i != strings.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String formatShortDate(Date date) {
        return shortDateFormat.format(date);
    }

    public static String formatHttpDate(Date date) {
        return httpDateFormat.format(date);
    }

    /**
     * Formats a duration in millisecs with the format hh:mm
     *
     * @param duration The duration to be formatted in millisecs
     * @return A String formatted as hh:mm
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long duration) {
        // Hours are taken modulo 24 and seconds are dropped: 5,400,000 ms gives "01:30", while
        // 90,000,000 ms (25 hours) wraps to "01:00".
        return String.format("%02d:%02d",
                (duration / 3600000) % 24,
                (duration / 60000) % 60);
    }

    public static String formatLongDate(Date date) {
        return longDateFormat.format(date);
    }

    public static String formatRelativeDateNow(Date date) {
        return formatRelativeDateInContext(date, MCareApplication.getInstance());
    }

    public static String formatRelativeDateInContext(Date date, @NonNull Context context) {
        return formatRelativeDateWithLabels(date, context, Session.getInstance());
    }

    public static String formatRelativeDateWithLabels(Date date, @NonNull Context context, @Nullable Session session) {
        if (date == null) {
            throw new IllegalArgumentException("date argument must be a valid Date instance");
        }
        // Counted in GMT calendar days, as daysFromToday passes the GMT zone.
        long dayCount = daysFromToday(date);
        String today;
        String tomorrow;
        String prefix;
        String days;
        // With no Session, labels come from resources of a context whose locale is forced to the
        // stored app preference, so they follow the app language rather than the device language.
        if (session == null) {

            // The Configuration is copied so that setting the locale leaves the given context's
            // own configuration unchanged.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());

            configuration.setLocale(new Locale(AppPreferences.getLocale().toString()));
            Context localContext = context.createConfigurationContext(configuration);
            Resources resources = localContext.getResources();
            today = resources.getString(R.string.texts_screen_core_today);
            tomorrow = resources.getString(R.string.texts_screen_core_tomorrow);
            prefix = resources.getString(R.string.texts_screen_core_prefix);
            days = resources.getString(R.string.texts_screen_core_days);
        } else {
            // Each label is requested from the Session by its key, with the matching resource id
            // passed alongside.
            today = session.getStringOrResource("texts.screen.core.today", R.string.texts_screen_core_today);
            tomorrow = session.getStringOrResource("texts.screen.core.tomorrow", R.string.texts_screen_core_tomorrow);
            prefix = session.getStringOrResource("texts.screen.core.prefix", R.string.texts_screen_core_prefix);
            days = session.getStringOrResource("texts.screen.core.days", R.string.texts_screen_core_days);
        }

        // 0 maps to today and 1 to tomorrow; any other count, including negative ones for past
        // dates, reaches the last branch, so with prefix P and days D a count of 5 gives "P 5 D".
        if (dayCount == 0) {
            return today;
        } else if (dayCount == 1) {
            return tomorrow;
        } else {
            return prefix + " " + dayCount + " " + days;
        }
    }

    public static String formatDashedDate(Date date) {
        return dashedDateFormat.format(date);
    }

    public static String formatDayMonthLong(Date date) {
        return dayMonthLongFormat.format(date);
    }

    /**
     * Gives the time in hours and minutes
     *
     * @param date Date from which should be extracted the time
     * @return Time in hours and minutes of the date
     */
    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static String formatDayMonth(Date date) {
        return dayMonthFormat.format(date);
    }

    public static Calendar createCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so no current time of day carries over and the result is
        // local midnight of the given day; the month is zero-based.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    public static Calendar createCalendarFromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Rebuilding from year, month and day drops the time of day, truncating the instant to the
        // start of its day in the default zone.
        return createCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Get the difference of times, in days.
     *
     * @return period in days
     */
    public static long daysBetween(long fromMillis, long toMillis, TimeZone zone) {

        // The millisecond difference is divided as a long, so any sub-second remainder is cut off
        // before the days are floored.
        double deltaSeconds = (toMillis - fromMillis) / 1000;
        double deltaDays = deltaSeconds / (60 * 60 * 24);
        double flooredDays = Math.floor(deltaDays);
        long delta = ((long) flooredDays);

        // endCal reads the end instant in the given zone; its day of month is captured before the
        // same calendar is reused for the estimate.
        final Calendar endCal = Calendar.getInstance(zone);
        endCal.setTimeInMillis(toMillis);
        final int targetDay = endCal.get(Calendar.DAY_OF_MONTH);

        // whole days added to the start, plus one second
        final long estimatedTargetTimestamp = fromMillis
                + ((long) (flooredDays * 24.0 * 60.0 * 60.0 * 1000.0)) + 1000;

        endCal.setTimeInMillis(estimatedTargetTimestamp);

        // If whole days plus one second from the start land on a different day of month than the
        // end, the leftover hours crossed a day boundary, so one more day is counted. From 23:00
        // to 01:00 two hours later, flooredDays is 0, the estimate stays on the start's day, the
        // days differ and 1 is returned; from 01:00 to 23:00 on the same day, 0 is returned.
        if (targetDay != endCal.get(Calendar.DAY_OF_MONTH)) {
            return delta + 1;
        }

        return delta;
    }

    /**
     * Days from now until the given date, counted in GMT.
     */
    public static long daysFromToday(Date endDate) {
        if (endDate == null) {
            throw new IllegalArgumentException("date argument must be a valid Date instance");
        }

        // Uses the current time and GMT, so the day boundary is GMT midnight rather than the
        // device's local midnight.
        return daysBetween(System.currentTimeMillis(), endDate.getTime(), gmtZone);
    }

    public static Date createDate(int fullYear, int zeroIndexedMonth, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, fullYear);
        calendar.set(Calendar.MONTH, zeroIndexedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Clears fields the same way as createCalendar, so the Date is local midnight of the given
        // day.
        return calendar.getTime();
    }

    public static Date createDateFromMillis(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Truncates the timestamp to the start of its day in the default zone.
        return createDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatMonth(Date date) {
        return monthFormat.format(date);
    }

    public static String formatMonthYear(Date date) {
        return monthYearFormat.format(date);
    }

    /**
     * Only PORTUGUESE and ENGLISH are mapped; any other code logs a warning and leaves the current
     * formatters in place.
     */
    public static void applyLocale(CountryCode cc) {
        Locale currentLocale = null;
        switch (cc) {
            case PORTUGUESE:
                currentLocale = new Locale("pt", "PT");
                break;
            case ENGLISH:
                currentLocale = Locale.ENGLISH;
                break;
            default:
                AppLogger.logWarning(LogCategory.UI, "Country code " + cc.toString() + " not recognized");
                break;
        }
        // Will dynamically handle bad locales by simply not changing the dates
        if (currentLocale != null) {
            dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", currentLocale);
            longDateFormat = new SimpleDateFormat("d MMMM yyyy", currentLocale);
            shortDateFormat = new SimpleDateFormat("d MMM yyyy", currentLocale);
            dashedDateFormat = new SimpleDateFormat("dd-MM-yyyy", currentLocale);
            new SimpleDateFormat("yyyy-MM-dd", currentLocale);
            dayMonthFormat = new SimpleDateFormat("d MMM", currentLocale);
            dayMonthLongFormat = new SimpleDateFormat("d MMMM", currentLocale);
            monthFormat = new SimpleDateFormat("MMMM", currentLocale);
            monthYearFormat = new SimpleDateFormat("MMMM yyyy", currentLocale);
            timeFormat = new SimpleDateFormat("HH:mm", currentLocale);
        }
    }
}
