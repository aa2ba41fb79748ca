/*
 * Checks that a time range has a positive start and stop, with stop after start, and collects
 * every failed rule into one IllegalArgumentException message.
 */
package com.tm.monitoring;

import com.tm.util.time.TimeSpan;

public class TimeRangeValidator {
    static void validateRange(long start, long stop) {
        String errors = "";
        if (start <= 0)
            errors += "" +
                    "start timestamp have to be in a positive range; ";

        if (stop <= 0)
            errors += "stop timestamp have to be in a positive range; ";

        if (stop <= start)
            errors += "stop timestamp should be bigger than the start timestamp; ";

        // For example, start 5 and stop 3 fail only the ordering rule, so the message holds one
        // entry.
        if (errors.length() > 1)
            throw new IllegalArgumentException("Invalid timestamps " + errors);
    }

    static void validateTimeRange(TimeSpan range) {
        validateRange(range.getStart(), range.getEnd());
    }
}
