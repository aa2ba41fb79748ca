package app.datausage.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeUtils {

    /**
     * Captured once when the class loads, so later changes to the default locale are not picked up
     * here.
     */
    public static final Locale locale = Locale.getDefault();

    static {
        new SimpleDateFormat("dd MMM yyyy HH:mm", locale);
    }

    public static Calendar calendarAt(final long stamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stamp);
        return cal;
    }

    /**
     * Only the time-of-day fields change; the date and time zone stay. For example, 14:30:00.000
     * becomes 23:59:59.999.
     */
    public static void setEndOfDay(final Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static long startOfDay(final long stamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stamp);
        setStartOfDay(cal);
        return cal.getTimeInMillis();
    }

    public static void setStartOfDay(final Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static long startOfMonth(final long stamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stamp);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        setStartOfDay(cal);
        return cal.getTimeInMillis();
    }

    public static long endOfWeek(final long fromTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromTime);
        // The first day of the week depends on the locale. With Sunday first (1), 1 + 6 = 7
        // selects Saturday of the same week.
        int dayOfWeek = cal.getFirstDayOfWeek();

        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek + 6);
        setEndOfDay(cal);

        return cal.getTimeInMillis();
    }

    public static long startOfWeek (final long fromTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromTime);
        int dayOfWeek = cal.getFirstDayOfWeek();

        // Moves to the first day of the current calendar week, then to midnight.
        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        setStartOfDay(cal);

        return cal.getTimeInMillis();
    }

}
