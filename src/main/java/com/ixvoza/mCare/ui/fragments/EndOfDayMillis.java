/*
 * Returns a Calendar's instant in epoch milliseconds plus one day minus one millisecond; for an
 * instant of 0 the result is 86399999.
 */
package com.ixvoza.mCare.ui.fragments;

import java.util.Calendar;

public final class EndOfDayMillis {
    public static final long endOfDayMillis(Calendar receiver) {
        return withEndOfDay(receiver);
    }

    private static final long withEndOfDay(Calendar $this$withEndOfDay) {
        return $this$withEndOfDay.getTimeInMillis() + endOfDayOffset($this$withEndOfDay);
    }

    // One day in milliseconds, minus one
    private static final long endOfDayOffset(Calendar $this$endOfDayOffset) {
        return 86400000L * 1L - 1L;
    }
}
