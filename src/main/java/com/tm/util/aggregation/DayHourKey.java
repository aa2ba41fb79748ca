package com.tm.util.aggregation;

import com.tm.message.Message2;

/**
 * Always uses "unknown" as the package, so keys compare by day and hour only. Because equals
 * checks getClass, an instance never equals a PackageDayHourKey.
 */
public class DayHourKey extends PackageDayHourKey {

    public DayHourKey(long timestamp) {
        super("unknown", timestamp);
    }

    @Override
    public void handleMessage(Message2 message) {
        message.putInt("doy", dayOfYear);
        message.putInt("hod", hourOfDay);
    }

}
