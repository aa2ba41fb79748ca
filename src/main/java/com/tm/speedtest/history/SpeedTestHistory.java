/*
 * Static facade over a StatsDatabase for saving, listing, looking up and clearing speed test
 * entries. The store is fetched lazily from MonitorManager.getFileStorage on first use and cached
 * in a static field shared by all methods. Listing and lookup both read through
 * readUserInitiatedSpeedtests, while add passes each entry to saveSpeedtest.
 */
package com.tm.speedtest.history;

import androidx.annotation.NonNull;

import com.tm.monitoring.MonitorManager;
import com.tm.util.StatsDatabase;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestHistory extends com.ixvoza.netperform.speedtest.history.SpeedTestHistory
{
    private static StatsDatabase store;

    public static boolean contains(@NonNull HistoryEntry entry) {
        // Entries read back are new objects, so a stored test is found by its timestamp.
        for (HistoryEntry stored : getStore().readUserInitiatedSpeedtests()) {
            if (stored.getTimestamp() == entry.getTimestamp()) {
                return true;
            }
        }
        return false;
    }

    private static StatsDatabase getStore() {
        // If getFileStorage returns null, nothing is cached and the next call asks again.
        if (store == null) {
            store = MonitorManager.getFileStorage();
        }

        return store;
    }

    public static void add(HistoryEntry entry) {
        getStore().saveSpeedtest(entry);
    }

    @NonNull
    public static List<HistoryEntry> getAll() {
        // Copied into a new ArrayList so callers can change the returned list without touching the
        // one the store returned.
        List<HistoryEntry> history = getStore().readUserInitiatedSpeedtests();
        return new ArrayList<HistoryEntry>(history);
    }

    public static boolean clearHistory() {
        return getStore().clearSpeedtestData();
    }
}
