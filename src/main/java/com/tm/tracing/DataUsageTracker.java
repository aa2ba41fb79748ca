/*
 * Adds up how long the device stayed on each network type, per day and per mobile-data state, and
 * stores those totals through the job scheduler. recordUsage closes the interval since its
 * previous call and charges it to the state seen at that call. It then samples the new state and
 * saves it in AppPrefs, so the next interval starts from it. The scheduler calls canRun to copy
 * the records under the shared lock, execute to write that copy and prune older days, and
 * afterExecute to drop the copy.
 */
package com.tm.tracing;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.network.android.NetworkTypes;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataUsageTracker implements Job {
    /**
     * Static, so it guards records for every tracker instance; recordUsage, canRun, clearRecords
     * and pruneOldRecords all hold it.
     */
    private static final Object lock = new Object();
    @VisibleForTesting
    List<DataUsageRecord> records;
    /* package */ int currentNetworkType = 0;
    /* package */ boolean mobileEnabled = false;
    /**
     * Wall-clock time of the previous recordUsage call. It is restored from AppPrefs, so an
     * interval that spans a restart is still charged.
     */
    private long lastUpdateTime = 0;
    /**
     * Copy of the records, used while the job is executed
     */
    @NonNull
    private List<DataUsageRecord> pendingRecords = new ArrayList<>();

    public DataUsageTracker() {
        records = new ArrayList<>();
        lastUpdateTime = AppPrefs.getLastRatSsTs();
        currentNetworkType = AppPrefs.getLastRat();
        mobileEnabled = NetworkHelper.isMobileDataEnabled() == 1;
        // loadRecords returns an empty list when there is no store or reading throws, so records
        // is never left null here.
        records = loadRecords();
    }

    /**
     * Gives the radio type code when the active network is mobile, else WIFI when Wi-Fi is
     * connected, else UNKNOWN.
     */
    private int getNetworkType() {
        return NetworkHelper.isActiveNetworkMobile(false) ?
                NetworkHelper.getNetworkType().getType()
                : NetworkHelper.isWifiConnected() ?
                NetworkTypes.NetworkType.WIFI.getCode()
                : NetworkTypes.NetworkType.UNKNOWN.getCode();
    }

    private List<DataUsageRecord> loadRecords() {
        try {
            StatsDatabase fileStorage = MonitorManager.getFileStorage();
            if (fileStorage != null) {
                return fileStorage.readRatDurations(1);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return new ArrayList<>();
    }

    @Override
    public boolean canRun() {
        /* Copy, to protect the scheduler */
        pendingRecords.clear();
        // addAll returns false for an empty copy, so the job runs only when there are records. The
        // copy is taken under the lock.
        synchronized (lock) {
            return pendingRecords.addAll(records);
        }
    }

    public void recordUsage(boolean nowMobileEnabled) {
        synchronized (lock) {
            long currentTime = SystemInfo.getNowMillis();
            // abs() keeps the duration non-negative if the clock moved back; e.g. last=10_000 and
            // now=7_000 gives 3_000 ms.
            long deltaTime = Math.abs(currentTime - lastUpdateTime);
            DataUsageRecord record = new DataUsageRecord();
            // The interval is charged to the state captured at the previous call; the fields are
            // refreshed only after the record is merged.
            record.mobileEnabled = this.mobileEnabled;
            record.networkType = currentNetworkType;
            // The whole interval goes to the day of the current time, even if it started on an
            // earlier day.
            record.day = TimeUtils.startOfDay(currentTime);
            record.duration = deltaTime;
            // equals ignores duration, so this finds the bucket with the same day, type and mobile
            // flag; e.g. an existing 5_000 ms bucket plus a 3_000 ms record becomes 8_000 ms.
            if (records.contains(record)) {
                records.get(records.indexOf(record)).add(record);
            } else {
                records.add(record);
            }

            this.mobileEnabled = nowMobileEnabled;
            currentNetworkType = getNetworkType();
            lastUpdateTime = currentTime;
            AppPrefs.setLastRat(currentNetworkType);
            AppPrefs.setLastRatSsTs(lastUpdateTime);
        }
    }

    @Override
    public void execute(@NonNull StatsDatabase db) throws Exception {
        // Writes the copy taken in canRun rather than the live list; 35 is passed through to the
        // database. Pruning runs only when the write reports success, so records are not dropped
        // before they are stored.
        if (db.replaceRatDurations(pendingRecords, 35)) {
            // Prune after successful
            pruneOldRecords();
        }
    }

    @Override
    public void afterExecute() {
        // Releases the copy; canRun rebuilds it before the next run.
        pendingRecords.clear();
    }

    public void clearRecords() {
        synchronized (lock) {
            if (records != null) {
                records.clear();
            }
        }
    }

    @VisibleForTesting
    void pruneOldRecords() {
        synchronized (lock) {
            if (records != null && !records.isEmpty()) {
                long currentTime = SystemInfo.getNowMillis();
                // The cut-off is the start of yesterday, so today's and yesterday's records are
                // kept. E.g. at noon on day D, limit = start(D) - 86_400_000 ms = start(D-1).
                long limit = TimeUtils.startOfDay(currentTime) - 86400000L;
                // Clean all old days
                Iterator<DataUsageRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    DataUsageRecord record = iterator.next();
                    if (record.day < limit) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // One line per record, separated by CRLF. DataUsageRecord does not override toString, so
        // each line shows Object's default form.
        StringBuilder out = new StringBuilder(1024);
        if (records != null && !records.isEmpty()) {
            for (DataUsageRecord record : records) {
                out.append(record.toString()).append("\r\n");
            }
        }

        return out.toString();
    }
}
