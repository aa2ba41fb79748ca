package com.tm.util;

import androidx.annotation.NonNull;

import com.tm.util.time.TimeSpan;
import com.tm.util.time.TimeUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class TimeSeriesFiller<T> {

    private enum Period {
        DAY(Calendar.DAY_OF_YEAR, 86400000L), HOURS(Calendar.HOUR_OF_DAY, 3600000L);

        private final int calendarField;

        Period(int calendarField, long millis) {
            this.calendarField = calendarField;
        }
    }

    @NonNull
    private final Supplier<T> supplier;

    public TimeSeriesFiller(@NonNull Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * Converts the timestamps in the input map to start of day to ensure there are no duplicates after the mapping
     * @param map timestamp to value map
     * @return input map with converted timestamps
     */
    @NonNull
    private Map<Long, T> normalizeKeys(@NonNull Map<Long, T> map) {
        Map<Long, T> newMap = new TreeMap<>();
        for (Map.Entry<Long, T> entry : map.entrySet()) {
            newMap.put(TimeUtils.startOfDay(entry.getKey()), entry.getValue());
        }
        return newMap;
    }

    /**
     * Fills missing timestamps in the interval [startTime,endTime].
     * Missing timestamps are incremented by the given {@code period} and {@code stepSize} until
     * {@code endTime} is passed.
     *
     * @param traffic   existing timestamps to values map
     * @param startTime start of interval, start of a period
     * @param endTime   end of interval
     * @param period    desired increment period
     * @param stepSize  desired increment size
     * @return new map with missing timestamps filled with supplied values
     */
    @NonNull
    private TreeMap<Long, T> fillGaps(@NonNull Map<Long, T> traffic,
                                      long startTime,
                                      long endTime,
                                      @NonNull Period period,
                                      int stepSize) {
        TreeMap<Long, T> filled = new TreeMap<>(traffic);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        while (calendar.getTimeInMillis() <= endTime) {
            long currentDay = calendar.getTimeInMillis();
            if (!traffic.containsKey(currentDay)) {
                filled.put(currentDay, supplier.get());
            }
            calendar.add(period.calendarField, stepSize);
        }
        return filled;
    }

    @NonNull
    public TreeMap<Long, T> fillDaily(@NonNull Map<Long, T> traffic, long startTime, long endTime) {
        Map<Long, T> traffic2 = normalizeKeys(traffic);
        long sod = TimeUtils.startOfDay(startTime);
        return fillGaps(traffic2, sod, endTime, Period.DAY, 1);
    }

    @NonNull
    public TreeMap<Long, T> fillRange(@NonNull Map<Long, T> traffic, @NonNull TimeSpan timeSpan) {
        return fillDaily(traffic, timeSpan.getStart(), timeSpan.getEnd());
    }

    public interface Supplier<T> {

        T get();
    }
}
