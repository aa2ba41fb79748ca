package com.ixvoza.netperform.speedtest.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.history.HistoryEntry;
import com.ixvoza.netperform.NetPerformContext;

import java.util.ArrayList;
import java.util.List;

/**Accessor for speed test records on the devices. */
public abstract class SpeedTestHistory {

    /**
     * Removes all speed test data from device.
     */
    public static void clearSpeedTests() {
        // Every operation in this class is a silent no-op while data collection is inactive.
        if (!NetPerformContext.isActive()) return;

        com.tm.speedtest.history.SpeedTestHistory.clearHistory();
    }

    /**
     * Deletes a speed test record from device.
     *
     * @param entry speed test record
     */
    public static void deleteSpeedTestEntry(SpeedTestEntry entry) {
        if (!NetPerformContext.isActive()) return;

        if (entry != null) {
            MonitorManager.getFileStorage().deleteSpeedtest(entry.getRecord());
        }
    }

    /**
     * Deletes list of speed test records from device.
     *
     * @param list speed test record's list
     */
    public static void deleteSpeedTestEntries(@NonNull List<SpeedTestEntry> list) {
        if (!NetPerformContext.isActive()) return;

        // Null or empty lists are ignored. A null element inside the list throws
        // NullPointerException at getRecord().
        if (list != null && !list.isEmpty()) {

            List<HistoryEntry> records = new ArrayList<HistoryEntry>(list.size());
            for (SpeedTestEntry entry : list) {
                records.add(entry.getRecord());
            }

            for (HistoryEntry record : records) {
                MonitorManager.getFileStorage().deleteSpeedtest(record);
            }
        }
    }

    /**
     *
     * Stores a speed test record to device.
     *
     * @param entry speed test record
     */
    public static void saveSpeedTest(@NonNull SpeedTestEntry entry) {
        if (!NetPerformContext.isActive()) return;

        if (entry != null) {
            com.tm.speedtest.history.SpeedTestHistory.add(entry.getRecord());
        }
    }

    /**
     * Returns all speed test records currently stored on device.
     *
     * Records can be removed by calling <b>clearSpeedTests</b>.
     *
     * @return list of speed test records, null if data collection is not active
     */
    public static List<SpeedTestEntry> getSpeedTests() {
        // Callers must tell null (collection inactive) apart from an empty list (nothing stored).
        if (!NetPerformContext.isActive()) return null;

        List<HistoryEntry> records = com.tm.speedtest.history.SpeedTestHistory.getAll();

        List<SpeedTestEntry> result = new ArrayList<SpeedTestEntry>(records.size());

        for (HistoryEntry item : records) {
            result.add(new SpeedTestEntry(item));
        }

        return result;
    }

    /**
     * Returns speed test record with given <b>timestamp</b>.
     *
     * @param timestamp the timestamp of required record, as provided in SpeedTestEntry.getTime()
     * @return speed test record with given timestamp, null if no such exists
     */
    @Nullable
    public static SpeedTestEntry getEntryByTimestamp(long timestamp) {
        // Loads every stored record on each call and returns the first whose time equals timestamp
        // exactly. Returns null if collection is inactive or nothing matches.
        final List<SpeedTestEntry> list = getSpeedTests();

        if (list == null) {
            return null;
        }

        for (SpeedTestEntry entry : list) {

            if (entry.getTime() == timestamp) {
                return entry;
            }
        }

        return null;
    }
}
