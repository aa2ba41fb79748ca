package com.tm.monitoring.calls;

import android.database.Cursor;
import android.provider.CallLog;

import androidx.annotation.Nullable;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;

import java.util.TreeMap;

/**
 * Reads the system call log (CallLog.Calls, needs READ_CALL_LOG) into entries keyed by call time.
 */
public class CallLogTrace {

    /** A recent load covers the last day only. */
    private static final long RECENT_MS = 24L * 60 * 60 * 1000;

    private TreeMap<Long, CallEntry> entries = new TreeMap<>();

    /**
     * Replaces the entries with the call log, the last day only when recent is true. A refused or
     * failed query leaves no entries.
     */
    public void loadCallLog(boolean recent) {
        final TreeMap<Long, CallEntry> loaded = new TreeMap<>();
        final String selection = recent ? CallLog.Calls.DATE + " >= ?" : null;
        final String[] args = recent ? new String[]{Long.toString(SystemInfo.getNowMillis() - RECENT_MS)} : null;
        try (Cursor c = MonitorManager.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NUMBER},
                selection, args, CallLog.Calls.DATE + " ASC")) {
            while (c != null && c.moveToNext()) {
                final long date = c.getLong(0);
                loaded.put(date, new CallEntry(date, c.getInt(1), c.getInt(2), c.getString(3)));
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        entries = loaded;
    }

    /** A copy of the loaded entries, oldest first. */
    public TreeMap<Long, CallEntry> getEntries() {
        return new TreeMap<>(entries);
    }

    /** The latest entry that started within [start, end], or null. */
    @Nullable
    public CallEntry findEntry(long start, long end) {
        final java.util.Map.Entry<Long, CallEntry> e = entries.floorEntry(end);
        return e != null && e.getKey() >= start ? e.getValue() : null;
    }

    /** Appends every loaded entry, or those from the given time on when since is not null. */
    public void appendLog(StringBuilder report, @Nullable Long since) {
        for (CallEntry entry : (since != null ? entries.tailMap(since) : entries).values()) {
            entry.appendTo(report);
        }
    }
}
