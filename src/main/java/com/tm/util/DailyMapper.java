package com.tm.util;

import com.tm.tracing.apps.TrafficCounters;
import com.tm.util.time.TimeUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class DailyMapper {

    /**
     * Return a map containing a continuous set of per day traffic data entries
     * @param usageStats The available entries in the period. The key is the day-of-year (Calendar.DAY_OF_YEAR).
     * @param startTime The start of the first day of the period.
     * @param endTime The end of the last day, next to the last exact day + 1.
     * @return A map containing one entry per day. A day without data gets a new empty entry.
     */
    public static TreeMap<Long, TrafficCounters> buildDailyMap(Map<Integer, TrafficCounters> usageStats, long startTime, long endTime) {
        TreeMap<Long, TrafficCounters> result = new TreeMap<>();
        long sod = TimeUtils.startOfDay(startTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sod);
        for (long current = sod; current < endTime; current = cal.getTimeInMillis()) {
            TrafficCounters traffic = usageStats.get(cal.get(Calendar.DAY_OF_YEAR));
            if (traffic == null) {
                traffic = new TrafficCounters();
            }
            result.put(cal.getTimeInMillis(), traffic);
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }
}
