/*
 * Keeps daily traffic counters keyed by day of year, refreshed for today and yesterday from the
 * recorder's getDailyTraffic each time rollDays runs. As a Job, canRun rolls the days and copies
 * the live map into snapshot, execute saves that snapshot to the StatsDatabase, and afterExecute
 * clears it, so canRun has to come before execute. Every put prunes days outside a window around
 * today. Queries sum counters over a day range or map them through DailyMapper, and restore loads
 * saved days into the live map.
 */
package com.tm.tracing.apps;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.network.apis.SystemInfo;
import com.tm.util.DailyMapper;
import com.tm.util.ErrorLogger;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class TotalTrafficStore implements Job {

    /**
     * Shared by rollDays and pruneOldDays; pruning moves it, which is why rollDays resets it
     * before its second read.
     */
    private final Calendar calendar = new GregorianCalendar();
    private final ConcurrentSkipListMap<Integer, TrafficCounters> dailyRecords = new ConcurrentSkipListMap<>();
    @NonNull
    private TreeMap<Integer, TrafficCounters> snapshot = new TreeMap<>();
    private final TrafficRecorder recorder;

    public TotalTrafficStore(TrafficRecorder recorder) {
        this.recorder = recorder;
    }

    @VisibleForTesting
    static long findEarliestTime(Map<Integer, TrafficCounters> records) {
        if (records == null || records.isEmpty()) {
            return SystemInfo.getNowMillis();
        }
        long now = SystemInfo.getNowMillis();
        long result = now;
        Calendar cal = Calendar.getInstance();
        for (Map.Entry<Integer, TrafficCounters> entry : records.entrySet()) {
            int day = entry.getKey();
            cal.setTimeInMillis(now);
            cal.set(Calendar.DAY_OF_YEAR, day);
            long candidate = cal.getTimeInMillis();
            if (candidate > now) {
                cal.add(Calendar.YEAR, -1);
                candidate = cal.getTimeInMillis();
            }
            result = Math.min(result, candidate);
        }
        return result;
    }

    private static Set<Integer> keysInRange(
            ConcurrentSkipListMap<Integer, TrafficCounters> records, int startDay, int endDay) {
        Set<Integer> result;
        // Inclusive on both ends. A range that wraps the year, such as 360 to 5, collects keys up
        // to 5 and from 360 upward.
        if (startDay <= endDay) {
            result = records.subMap(startDay, endDay + 1).keySet();
        } else {
            result = new HashSet<>();
            result.addAll(records.headMap(endDay + 1).keySet());
            result.addAll(records.tailMap(startDay).keySet());
        }
        return result;
    }

    private static Set<Integer> keysBetween(
            ConcurrentSkipListMap<Integer, TrafficCounters> records, long fromTime, long toTime,
            Calendar cal) {
        // Only the day of year is taken from each time, so the years of the two times are ignored.
        cal.setTimeInMillis(fromTime);
        int fromDay = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(toTime);
        int toDay = cal.get(Calendar.DAY_OF_YEAR);
        return keysInRange(records, fromDay, toDay);
    }

    private void putDay(Integer day, long rx, long tx, long rxPkts, long txPkts) {
        TrafficCounters tc = new TrafficCounters();
        tc.rxBytes = rx;
        tc.txBytes = tx;
        tc.rxPackets = rxPkts;
        tc.txPackets = txPkts;
        dailyRecords.put(day, tc);
        pruneOldDays();
    }

    private void pruneOldDays() {
        // Keeps days from 60 days before today up to, but not including, 30 days after. For day
        // 200 that is 140 to 229, and keys below 140 or from 230 up are removed. When the window
        // wraps the year, as for day 20 in a 365-day year, fromDay is 325 and toDay is 50, and
        // keys in [50, 325) are removed.
        calendar.setTimeInMillis(SystemInfo.getNowMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -60);
        int fromDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, 90);
        int toDay = calendar.get(Calendar.DAY_OF_YEAR);
        Set<Integer> keys = new HashSet<>();
        if (fromDay > 0 && toDay > fromDay) {
            keys.addAll(dailyRecords.headMap(fromDay).keySet());
            keys.addAll(dailyRecords.tailMap(toDay).keySet());
        } else {
            keys.addAll(dailyRecords.subMap(toDay, fromDay).keySet());
        }
        for (Integer key : keys) {
            dailyRecords.remove(key);
        }
    }

    @Override
    public boolean canRun() {
        rollDays();
        snapshot.clear();
        // Each entry is copied with set, so later changes to the live counters don't reach the
        // snapshot being saved.
        synchronized (dailyRecords) {
            for (Integer key : dailyRecords.keySet()) {
                TrafficCounters tc = new TrafficCounters();
                tc.set(dailyRecords.get(key));
                snapshot.put(key, tc);
            }
        }
        return true;
    }

    @Override
    public void execute(@NonNull StatsDatabase collector) {
        collector.saveTotalTraffic(snapshot);
    }

    public TrafficCounters getTrafficBetween(long fromTime, long toTime) {
        TrafficCounters tc = new TrafficCounters();
        // The day range includes both ends, and the counters of those days are added into a new
        // object.
        for (Integer key : keysBetween(dailyRecords, fromTime, toTime, new GregorianCalendar())) {
            tc.add(dailyRecords.get(key));
        }
        return tc;
    }

    public TreeMap<Long, TrafficCounters> getHistory(long fromTime, long toTime) {
        return DailyMapper.buildDailyMap(dailyRecords, fromTime, toTime);
    }

    public void restore(StatsDatabase collector) {
        try {
            // On failure the error is logged and the map keeps whatever was loaded before it.
            collector.loadTotalTraffic(dailyRecords);
        } catch (Exception e) {
            ErrorLogger.report("RO.TotalTraffic", e, "restore from database: TotalTraffic.deserialize");
        }
    }

    public void clear() {
        dailyRecords.clear();
    }

    long getEarliestTime() {
        return findEarliestTime(dailyRecords);
    }

    @Override
    public void afterExecute() {
        snapshot.clear();
    }

    public synchronized void rollDays() {
        calendar.setTimeInMillis(SystemInfo.getNowMillis());
        // Today's and yesterday's entries are overwritten on each call, not added to, so repeated
        // calls hold the latest values for those days.
        TrafficCounters cnt = recorder.getDailyTraffic(calendar);
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        putDay(today, cnt.rxBytes, cnt.txBytes, cnt.rxPackets, cnt.txPackets);

        calendar.setTimeInMillis(SystemInfo.getNowMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        cnt = recorder.getDailyTraffic(calendar);
        int oldDay = calendar.get(Calendar.DAY_OF_YEAR);
        putDay(oldDay, cnt.rxBytes, cnt.txBytes, cnt.rxPackets, cnt.txPackets);
    }
}
