/*
 * Polls device-wide and per-uid network byte counters, turns the change since the previous poll
 * into traffic records kept per uid in AppEntry objects, and builds reports and persisted state
 * from them. updateDays and loadState drive polling through updateTrafficData. That method credits
 * the total-traffic entry (uid 1), then per-uid counters through updateAppTraffic, then tethering
 * deltas on releases below Android N. Device totals and app snapshots are written to preferences
 * at most once a minute, and loadState reads them back through restoreDeviceTraffic and
 * restoreApps. canRun copies and flushes the entries into snapshots, execute saves them and
 * afterExecute clears them, with appendReport, reset, loadState, start, updateDays and remapUid
 * holding one ReentrantLock.
 */
package com.tm.tracing.apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.device.NetworkCounters;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.UidTrafficStats;
import com.tm.observer.IntentListener2;
import com.tm.permission.PermissionFlags;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.tracing.InterfaceTracker;
import com.tm.util.Job;
import com.tm.util.StatsDatabase;
import com.tm.util.TrafficTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Polls network traffic and stores per-app traffic records.
 */
public class AppTrafficManager implements Job, IntentListener2, TrafficRecorder {

    /**
     * Entries keyed by uid: the fixed ones from initApps, ones loaded from the database, and ones
     * created on demand by updateAppTraffic and restoreApps.
     */
    @NonNull
    private final Hashtable<Integer, AppEntry> appsById;
    /**
     * Copies produced by canRun through copyApps, written by execute and emptied by afterExecute;
     * canRun replaces the whole table, so the field is not final.
     */
    @NonNull
    private Hashtable<Integer, AppEntry> snapshots = new Hashtable<>();
    /**
     * Guards appsById during reporting, reset, loading, start, polling and uid remapping. Being
     * reentrant lets remapUid call reset, which locks again on the same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Screen state passed to every addTraffic call; taken from the device state at construction
     * and changed afterwards only by setActive.
     */
    private boolean active;
    /**
     * Passed to AppEntry.appendTo and getSummary; nothing in this class changes it.
     */
    private int displayMode = 1;
    private List<String> packageNames;
    /**
     * Starts at the first constant, Month, so reset uses getSummary unless period is Day; nothing
     * here reassigns it.
     */
    private Period period = Period.values()[0];
    private boolean legacyDevice = false;
    /**
     * Only created on legacy devices, where readTrafficCounters fills it from /proc/net/dev.
     */
    private com.tm.device.TrafficCounters legacyStats = null;
    /**
     * Reused buffer for each counter read, so a poll allocates no new counter object.
     */
    private DeviceCounters currentCounters = null;
    /**
     * Counter baselines for the next difference; -1 means none yet. canRun persists positive
     * values as bck.tr, bck.mr, bck.tt and bck.mt, and start resets only the mobile pair to -1.
     */
    private long lastTotalRx = -1;
    private long lastMobileRx = -1;
    private long lastTotalTx = -1;
    private long lastMobileTx = -1;
    /**
     * Bytes credited to the total entry since the last canRun, saved as bck.dmr, bck.dmt, bck.dwr
     * and bck.dwt, and zeroed by canRun and start.
     */
    private long deviceMobileRx = 0;
    private long deviceMobileTx = 0;
    private long deviceWifiRx = 0;
    private long deviceWifiTx = 0;
    /**
     * Elapsed realtime of the last saveState, used to throttle saves to one per minute.
     */
    private long lastSaveTime = 0;
    /**
     * Set by loadState before restoreDeviceTraffic, which uses it as the start time of the
     * restored device records.
     */
    private Date startDate;
    /**
     * The four collection flags default to on and may be overwritten from the permission provider;
     * updateTrafficData does nothing when all four are off.
     */
    private boolean mobileEnabled = true;
    private boolean wifiEnabled = true;
    private boolean totalMobileEnabled = true;
    private boolean totalWifiEnabled = true;
    /**
     * Gates uid remapping on received intents; off unless the permission provider enables it.
     */
    private boolean trackingEnabled = false;
    /**
     * Size of the last non-null uid list passed to updateDays, written as UIDsReg.
     */
    private int registeredUids;
    /**
     * Built by reset; stays null until the first reset, so appendReport omits UIDsVis until then.
     */
    private List<TrafficSummary> visibleReports;
    /**
     * Snapshots with non-zero bytes from the latest updateAppTraffic, keyed by uid above 12;
     * saveState serializes them into bck.dapps.
     */
    private final SparseArray<TrafficSnapshot> appSnapshots;
    private InterfaceTracker tetheringTracker;

    /**
     * Initializes the tracked apps and registers as listener.
     */
    public AppTrafficManager() {
        // Build.MODEL can be null, hence the check before the prefix tests.
        final String model = Build.MODEL;
        // Devices with these model prefixes read counters from /proc/net/dev (device TrafficCounters) instead of
        // TrafficStats.
        if (model != null && (model.startsWith("GT-S5570") || model.startsWith("GT-S5660") || model.startsWith("GT-S5670") || model.startsWith("GT-S5830"))) {
            legacyDevice = true;
            legacyStats = new com.tm.device.TrafficCounters();
        } else {
            legacyDevice = false;
        }

        currentCounters = new DeviceCounters();
        appsById = new Hashtable<>(30);

        // Without a provider the flags keep their field defaults: all four collection flags on and
        // tracking off.
        final PermissionFlags permissionProvider = MonitorManager.getPermissionProvider();
        if (permissionProvider != null) {
            mobileEnabled = permissionProvider.isDataAppsMobile();
            wifiEnabled = permissionProvider.isDataAppsWifi();
            totalMobileEnabled = permissionProvider.isDataTotalMobile();
            totalWifiEnabled = permissionProvider.isDataTotalWifi();
            trackingEnabled = permissionProvider.isDataAppsCleanup();
        }

        initApps();

        // Initial screen state; later updates come through setActive.
        active = MonitorManager.getInstance().getDeviceState().isScreenOn();

        appSnapshots = new SparseArray<>(10);
        tetheringTracker = new InterfaceTracker();

        // Registration comes last, after appsById and the tracker exist, because onReceive may
        // lead to remapUid walking appsById.
        registerListener();
    }

    /**
     * Saves state preferences to disk.
     */
    private void saveState() {
        // Failures are reported rather than thrown, so a failed save does not abort the poll that
        // triggered it.
        try {
            final PrefsEditor e = new PrefsEditor();

            // These accumulators let restoreDeviceTraffic rebuild the total entry's records after
            // a restart.
            e.putLong("bck.dmr", deviceMobileRx);
            e.putLong("bck.dmt", deviceMobileTx);
            e.putLong("bck.dwr", deviceWifiRx);
            e.putLong("bck.dwt", deviceWifiTx);

            if (appSnapshots != null) {
                // Each app is written as "uid|mobileRx|mobileTx|wifiRx|wifiTx#", for example
                // "10123|500|20|0|0#". restoreApps parses exactly this layout.
                final StringBuilder sb = new StringBuilder();

                for (int i = 0; i < appSnapshots.size(); i++) {
                    int uid = appSnapshots.keyAt(i);
                    TrafficSnapshot t = appSnapshots.valueAt(i);

                    sb.append(uid).append("|").append(t.mobileRx).append("|").append(t.mobileTx).append("|").append(t.wifiRx).append("|").append(t.wifiTx).append("#");
                }

                e.putString("bck.dapps", sb.toString());
            }

            // apply writes all keys of this editor in one batch.
            e.apply();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Lets the monitoring core resume its limits.
     */
    private void flushCollector() {
        // Called after polls, loads and start so the monitoring core can resume its limits with
        // fresh totals.
        final TmMonitor collector = MonitorManager.getCore();

        if (collector != null) {
            collector.resumeLimits();
        }
    }

    /**
     * Adds tethering traffic to the entry of the given pseudo uid.
     */
    private void addTetheringTraffic(int uid, long tetheredRxBytes, long tetheredTxBytes, long timestamp, boolean mobile, int count) {
        // The tethering entries come from initApps; if one is absent the delta is dropped without
        // error.
        AppEntry t = appsById.get(uid);

        if (t != null) {
            t.addTraffic(timestamp, mobile, tetheredRxBytes, tetheredTxBytes, active, count, "tethering traffic");
        }
    }

    /**
     * Restores traffic records from disk for applications.
     */
    private void restoreApps(long timestamp) {
        // An absent value gives an empty string, which splits into one empty element that the
        // length check skips. split also drops the trailing empty piece after the last "#".
        final String data = AppPrefs.getStringOrDefault("bck.dapps", "");
        final String[] apps = data.split("#");

        if (apps != null && apps.length > 0) {
            for (String a : apps) {
                if (a != null && a.length() > 0) {
                    final String[] rec = a.split("\\|");

                    // Records without exactly five fields are ignored, and a field that does not
                    // parse skips just that record through the NumberFormatException handler.
                    if (rec != null && rec.length == 5) {
                        try {
                            final int uid = Integer.valueOf(rec[0]);
                            final long mobileRx = Long.valueOf(rec[1]);
                            final long mobileTx = Long.valueOf(rec[2]);
                            final long wifiRx = Long.valueOf(rec[3]);
                            final long wifiTx = Long.valueOf(rec[4]);

                            AppEntry x = appsById.get(uid);

                            // A restored app missing from the loaded table gets a fresh,
                            // initialized entry.
                            if (x == null) {
                                x = new AppEntry(uid);
                                x.init();
                                appsById.put(uid, x);
                            }

                            // At most one record is restored per app. Mobile wins, and wifi is
                            // used only when both mobile values are zero.
                            if (mobileRx > 0 || mobileTx > 0) {
                                // The record covers the millisecond before timestamp and is marked
                                // finished, so mergeRecords stops at it when walking back from a
                                // newer record.
                                final TrafficRecord r = new TrafficRecord(timestamp - 1, timestamp, mobileRx, mobileRx, mobileTx, mobileTx, 3, 1, 1, true);

                                r.screenOn = true;
                                r.finished = true;
                                r.valid = false;

                                x.addRecord(r);
                            } else if (wifiRx > 0 || wifiTx > 0) {
                                final TrafficRecord r = new TrafficRecord(timestamp - 1, timestamp, wifiRx, wifiRx, wifiTx, wifiTx, 1, 1, 1, true);

                                r.screenOn = true;
                                r.finished = true;
                                r.valid = false;

                                x.addRecord(r);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes a null uid list, so updateTrafficData proceeds only for a non-zero count, and then
     * polls every uid currently in appsById.
     */
    private void processTraffic(long timestamp, boolean mobile, int count) {
        updateTrafficData(null, timestamp, mobile, count);
    }

    /**
     * Adds the current per-uid traffic to the app entries and collects their snapshots.
     */
    private void updateAppTraffic(long timestamp, boolean mobile, int count, List<Integer> uids) {
        // Returns when mobile tracking is off and mobile is true, or when wifi tracking is off
        // and mobile is false.
        if (!mobileEnabled || !mobile) {
            if (!wifiEnabled || mobile) {
                return;
            }
        }

        try {
            // Cleared on each call, so saveState only writes apps seen in the latest poll.
            appSnapshots.clear();

            // One timestamp for all uid reads, so every per-uid counter is sampled at the same
            // instant.
            final long ts = SystemInfo.getNowMillis();

            for (Integer uid : uids) {
                final int applicationUid = uid;

                final long uidRxBytes = UidTrafficStats.getRxBytesAt(applicationUid, ts);
                final long uidTxBytes = UidTrafficStats.getTxBytesAt(applicationUid, ts);

                // A uid with zero bytes in both directions is skipped and gets no entry.
                if (uidRxBytes > 0 || uidTxBytes > 0) {
                    AppEntry a;

                    // Failures are reported per uid and the loop moves on to the next uid.
                    try {
                        a = appsById.get(uid);
                    } catch (Exception e) {
                        MonitorManager.reportException(e);
                        continue;
                    }

                    if (a == null) {
                        try {
                            a = new AppEntry(applicationUid);
                            a.init();
                            // A new entry receives its first traffic before it is put into the
                            // table.
                            a.addTraffic(timestamp, mobile, uidRxBytes, uidTxBytes, active, count, null);
                            appsById.put(uid, a);
                        } catch (Exception e) {
                            MonitorManager.reportException(e);
                            continue;
                        }
                    } else {
                        a.addTraffic(timestamp, mobile, uidRxBytes, uidTxBytes, active, count, null);
                    }

                    // Entries with uid 12 or below are never snapshotted; 1013 and 1019 are above
                    // 12 and can be.
                    if (applicationUid > 12) {
                        final TrafficSnapshot s = a.snapshot();

                        if (s.mobileRx > 0 || s.mobileTx > 0 || s.wifiRx > 0 || s.wifiTx > 0) {
                            appSnapshots.put(applicationUid, s);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Reads the current device traffic counters into the given object.
     */
    private void readTrafficCounters(DeviceCounters t) {
        // Reset first, so a legacy device on Android Q or later ends up with all four counters at
        // zero.
        t.reset();

        if (!legacyDevice) {
            // These TrafficStats calls return cumulative counts for the device.
            t.totalRx = TrafficStats.getTotalRxBytes();
            t.mobileRx = TrafficStats.getMobileRxBytes();
            t.totalTx = TrafficStats.getTotalTxBytes();
            t.mobileTx = TrafficStats.getMobileTxBytes();
        } else if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.Q) {
            // Fills legacyStats from /proc/net/dev before its getters are read.
            NetworkCounters.readProcNetDev(legacyStats);

            t.totalRx = legacyStats.getTotalRx();
            t.mobileRx = legacyStats.getMobileRx();
            t.totalTx = legacyStats.getTotalTx();
            t.mobileTx = legacyStats.getMobileTx();
        }
    }

    /**
     * Updates total, per-app and tethering traffic since the last poll.
     */
    private void updateTrafficData(List<Integer> uids, long timestamp, boolean mobile, int count) {
        // Nothing to collect when every kind of tracking is off.
        if (!mobileEnabled && !wifiEnabled && !totalMobileEnabled && !totalWifiEnabled) {
            return;
        }

        // updateDays always passes count 0 with its list, so a null list with count 0 does
        // nothing.
        if (uids == null && count == 0) {
            return;
        }

        try {
            readTrafficCounters(currentCounters);

            long totalRxDiff = -1;
            long totalTxDiff = -1;
            long mobileRxDiff = -1;
            long mobileTxDiff = -1;

            // Total differences need both baselines at zero or above, mobile differences need both
            // above zero; otherwise the difference stays -1. Example: a previous totalRx of 1000
            // and a current one of 1500 give 500.
            if (lastTotalRx >= 0 && lastTotalTx >= 0) {
                totalRxDiff = currentCounters.totalRx - lastTotalRx;
                totalTxDiff = currentCounters.totalTx - lastTotalTx;
            }

            if (lastMobileRx > 0 && lastMobileTx > 0) {
                mobileRxDiff = currentCounters.mobileRx - lastMobileRx;
                mobileTxDiff = currentCounters.mobileTx - lastMobileTx;
            }

            // A mobile difference more than 10% above the total difference is dropped. Example: a
            // total of 100 and mobile of 120 gives 120 > 110. With the totals still -1 the limit
            // is -1.1, so any non-negative mobile difference is dropped as well.
            if (mobileRxDiff > totalRxDiff * 1.1 || mobileTxDiff > totalTxDiff * 1.1) {
                mobileRxDiff = -1;
                mobileTxDiff = -1;
            }

            // A negative or unknown difference, for example when counters restart below the
            // baseline, counts as zero and the baseline is moved to the current reading.
            if (totalRxDiff < 0 || totalTxDiff < 0) {
                totalRxDiff = 0;
                totalTxDiff = 0;
                lastTotalRx = currentCounters.totalRx;
                lastTotalTx = currentCounters.totalTx;
            }

            if (mobileRxDiff < 0 || mobileTxDiff < 0) {
                mobileRxDiff = 0;
                mobileTxDiff = 0;
                lastMobileRx = currentCounters.mobileRx;
                lastMobileTx = currentCounters.mobileTx;
            }

            if (totalMobileEnabled || totalWifiEnabled) {
                // initApps creates uid 1 as "Total Traffic"; without it nothing is credited and
                // the total baselines are not advanced here.
                final AppEntry uidzero = appsById.get(1);

                if (uidzero != null) {
                    boolean onMobile;
                    final TrafficRecord r = uidzero.lastRecord();

                    // The network kind comes from the last record of the total entry. With no
                    // record yet, the mobile flag decides.
                    if (r != null) {
                        onMobile = r.mobile;
                    } else {
                        onMobile = mobile;
                    }

                    // Mobile baselines and mobile accumulators change only when the total entry is
                    // credited with mobile traffic.
                    if (onMobile && totalMobileEnabled) {
                        // addTraffic returns the count used by every later step of this poll.
                        count = uidzero.addTraffic(timestamp, mobile, mobileRxDiff, mobileTxDiff, active, count, "total traffic");

                        lastMobileRx = currentCounters.mobileRx;
                        lastMobileTx = currentCounters.mobileTx;
                        deviceMobileRx += mobileRxDiff;
                        deviceMobileTx += mobileTxDiff;
                    } else if (!onMobile && totalWifiEnabled) {
                        // On wifi the whole total difference is credited, not total minus mobile.
                        count = uidzero.addTraffic(timestamp, mobile, totalRxDiff, totalTxDiff, active, count, "total traffic");

                        deviceWifiRx += totalRxDiff;
                        deviceWifiTx += totalTxDiff;
                    }

                    // Total baselines advance whenever uid 1 exists, even if neither network
                    // branch credited anything.
                    lastTotalRx = currentCounters.totalRx;
                    lastTotalTx = currentCounters.totalTx;
                }
            }

            if (uids == null) {
                uids = new ArrayList<>(appsById.size());
            }

            // With a non-zero count every known uid is polled too, not only the listed ones.
            // contains is linear, so this merge is quadratic in the number of uids.
            if (count != 0) {
                final Enumeration<Integer> e = appsById.keys();

                while (e.hasMoreElements()) {
                    final Integer uid = e.nextElement();

                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
            }

            // updateAppTraffic itself returns early when tracking for the current network kind is
            // off.
            updateAppTraffic(timestamp, mobile, count, uids);

            // On these releases each of the four tethering entries gets an addTraffic call on
            // every poll: interface types 1 to 4 map to uids 5, 7, 10 and 11. The matching entry
            // gets the tracker's deltas and the others get zero bytes; uid 5 is always credited as
            // mobile.
            if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.N) {
                tetheringTracker.update();

                if (tetheringTracker.getInterfaceType() == 1) {
                    addTetheringTraffic(5, tetheringTracker.getRxDelta(), tetheringTracker.getTxDelta(), timestamp, true, count);
                } else {
                    addTetheringTraffic(5, 0, 0, timestamp, true, count);
                }

                if (tetheringTracker.getInterfaceType() == 2) {
                    addTetheringTraffic(7, tetheringTracker.getRxDelta(), tetheringTracker.getTxDelta(), timestamp, mobile, count);
                } else {
                    addTetheringTraffic(7, 0, 0, timestamp, mobile, count);
                }

                if (tetheringTracker.getInterfaceType() == 3) {
                    addTetheringTraffic(10, tetheringTracker.getRxDelta(), tetheringTracker.getTxDelta(), timestamp, mobile, count);
                } else {
                    addTetheringTraffic(10, 0, 0, timestamp, mobile, count);
                }

                if (tetheringTracker.getInterfaceType() == 4) {
                    addTetheringTraffic(11, tetheringTracker.getRxDelta(), tetheringTracker.getTxDelta(), timestamp, mobile, count);
                } else {
                    addTetheringTraffic(11, 0, 0, timestamp, mobile, count);
                }
            }

            flushCollector();

            // The absolute difference is compared, so the save runs whenever more than 60 seconds
            // lie between readings in either direction. Example: lastSaveTime 0 and now 61000
            // saves; now 30000 does not.
            final long nowMillis = SystemInfo.getElapsedRealtime();

            if (Math.abs(nowMillis - lastSaveTime) > 60 * 1000) {
                lastSaveTime = nowMillis;

                saveState();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Restores the stored device wifi and mobile traffic as records of the total traffic entry.
     */
    private void restoreDeviceTraffic(long i) {
        // a becomes the wifi record and b the mobile record; both are added after the try, so
        // records built before a failure still reach the entry.
        TrafficRecord a = null, b = null;

        try {
            // Nothing is restored unless the total entry exists.
            final AppEntry e = appsById.get(1);

            if (e != null) {
                // Accumulators since the last canRun; the bck.mr, bck.mt, bck.tr and bck.tt keys
                // hold counter baselines saved by canRun, where -1 (written by start) means no
                // baseline.
                deviceMobileRx = AppPrefs.getLong2("bck.dmr", 0);
                deviceMobileTx = AppPrefs.getLong2("bck.dmt", 0);
                deviceWifiRx = AppPrefs.getLong2("bck.dwr", 0);
                deviceWifiTx = AppPrefs.getLong2("bck.dwt", 0);

                final long bckMobileRx = AppPrefs.getLong2("bck.mr", -1);
                final long bckMobileTx = AppPrefs.getLong2("bck.mt", -1);
                final long bckTotalRx = AppPrefs.getLong2("bck.tr", -1);
                final long bckTotalTx = AppPrefs.getLong2("bck.tt", -1);

                if (deviceWifiRx < 0) {
                    deviceWifiRx = 0;
                }

                if (deviceWifiTx < 0) {
                    deviceWifiTx = 0;
                }

                if (deviceWifiRx > 0 || deviceWifiTx > 0) {
                    // Needs startDate, which loadState sets before calling this method.
                    a = new TrafficRecord(startDate.getTime(), 0, 0, false, false);
                    a.rxBytes = deviceWifiRx;
                    a.txBytes = deviceWifiTx;
                    a.setScreenOn(true);
                }

                // Fresh counters are compared with the saved baselines. Example: a saved bck.mr of
                // 5000 and a current mobileRx of 8000 give mr = 3000.
                readTrafficCounters(currentCounters);

                long mr = 0;
                long mt = 0;
                long tr = 0;
                long tt = 0;

                if (bckMobileRx >= 0 && bckMobileTx >= 0) {
                    mr = currentCounters.mobileRx - bckMobileRx;
                    mt = currentCounters.mobileTx - bckMobileTx;
                }

                if (bckTotalRx >= 0 && bckTotalTx >= 0) {
                    tr = currentCounters.totalRx - bckTotalRx;
                    tt = currentCounters.totalTx - bckTotalTx;
                }

                // The saved accumulators win when the counter difference is smaller than them, as
                // after counters restart, or when mobile exceeds total by over 10%. Example:
                // accumulators of 400 and 100 against mr + mt = 300 give mr = 400 and mt = 100.
                if (mr + mt < deviceMobileRx + deviceMobileTx || mr > tr * 1.1 || mt > tt * 1.1) {
                    mr = deviceMobileRx;
                    mt = deviceMobileTx;
                }

                if (mr < 0) {
                    mr = 0;
                }

                if (mt < 0) {
                    mt = 0;
                }

                if (mr > 0 || mt > 0) {
                    b = new TrafficRecord(startDate.getTime(), 0, 0, true, false);
                    b.rxBytes = mr;
                    b.txBytes = mt;
                    b.screenOn = true;
                }
            }
        } catch (Exception ignored) {
        }

        // The records are added outside the try, so ones built before an exception are still
        // stored.
        final AppEntry e = appsById.get(1);

        if (e != null) {
            if (a != null) {
                e.addRecord(a);
            }

            if (b != null) {
                e.addRecord(b);
            }
        }
    }

    /**
     * Copies all app entries and flushes the originals.
     */
    @NonNull
    private Hashtable<Integer, AppEntry> copyApps() {
        // Capacity is taken before locking, so it may differ from the final size; Hashtable grows
        // as needed.
        final Hashtable<Integer, AppEntry> copy = new Hashtable<>(appsById.size());

        lock.lock();

        try {
            // Entries are pruned and background traffic distributed first, so the copies carry
            // normalized records.
            removeUnknownApps();

            normalizeRecords();

            final Enumeration<Integer> e = appsById.keys();

            while (e.hasMoreElements()) {
                final Integer i = e.nextElement();
                final AppEntry setting = appsById.get(i);

                // The copy is taken before flush is called on the original, so the copy holds the
                // state from before flushing.
                copy.put(i, new AppEntry(setting));

                setting.flush();
            }
        } catch (Exception ignored) {
        } finally {
            lock.unlock();
        }

        // An exception mid-loop is swallowed and the partial copy returned.
        return copy;
    }

    /**
     * Merges the latest unfinished records of every entry with their predecessors.
     */
    private void mergeRecords() {
        // Two calendars are swapped while walking backwards, so each record's start time is set
        // only once.
        Calendar firstCal = new GregorianCalendar();
        Calendar secondCal = new GregorianCalendar();

        // compress intervals that do not cross hour borders
        final Enumeration<Integer> e = appsById.keys();

        while (e.hasMoreElements()) {
            final Integer i = e.nextElement();
            final AppEntry setting = appsById.get(i);

            if (setting != null) {
                final List<TrafficRecord> records = setting.getRecords();
                final int size = records != null ? records.size() : 0;

                // Merging needs at least two records and starts only from an unfinished last
                // record.
                if (records != null && size >= 2) {
                    TrafficRecord current = records.get(size - 1);

                    if (!current.finished) {
                        firstCal.setTimeInMillis(current.startTime);

                        // Walks backwards from the second-to-last record toward older ones.
                        for (int idx = records.size() - 2; idx >= 0; idx--) {
                            final TrafficRecord previous = records.get(idx);

                            secondCal.setTimeInMillis(previous.startTime);

                            // Only pairs where both records are screen-on are merged or closed;
                            // other pairs pass through unchanged.
                            if (previous.isScreenOn() && current.isScreenOn()) {
                                // Merge when both match in network and foreground, start under an
                                // hour apart, and share the hour of day. Example: 10:05 and 10:50
                                // merge, but 10:50 and 11:05 do not.
                                if (previous.sameNetworkAndForeground(current) && Math.abs(firstCal.getTimeInMillis() - secondCal.getTimeInMillis()) < 60 * 60 * 1000 && firstCal.get(Calendar.HOUR_OF_DAY) == secondCal.get(Calendar.HOUR_OF_DAY)) {
                                    // previous absorbs current, and the record after previous
                                    // (index idx + 1) is removed.
                                    previous.accumulate(current);

                                    if (size > idx + 1) {
                                        records.remove(idx + 1);
                                    }
                                } else {
                                    // A record that cannot join its predecessor is closed so later
                                    // passes stop there.
                                    current.finished = true;
                                }
                            }

                            // The walk stops at the first finished record; otherwise previous
                            // becomes current and its calendar becomes the first one.
                            if (previous.finished) {
                                break;
                            } else {
                                current = previous;

                                // swap calendar objects
                                Calendar temp = firstCal;
                                firstCal = secondCal;
                                secondCal = temp;
                            }
                        }
                    }
                }
            }
        }
    }

    private void registerListener() {
        MonitorManager.getInstance().getObserverManager().addIntentListener(this);
    }

    /**
     * Removes app entries whose uid has no known package.
     */
    private void removeUnknownApps() {
        // Without a package provider no entry is removed.
        final PackageInfoProvider p = DeviceRuntime.getPackageInfoProvider();

        if (p == null) {
            return;
        }

        final Enumeration<Integer> e = appsById.keys();

        while (e.hasMoreElements()) {
            final Integer i = e.nextElement();

            // Removes uids above 12 that TrafficTypes does not know and that have no package name,
            // and keeps uids of 100000 and above, the range remapUid assigns. Hashtable's key
            // Enumeration is not fail-fast, so removing during the walk does not throw.
            if (i > 12 && !TrafficTypes.isKnown(i) && p.getNameForUid(i) == null && i < 100000) {
                appsById.remove(i);
            }
        }
    }

    /**
     * Initializes the applicationTraffic hashtable.
     */
    private void initApps() {
        // Clearing drops every learned app as well; loadState reloads entries from the database
        // afterwards, start does not.
        appsById.clear();

        // uid 1 is the entry that updateTrafficData, restoreDeviceTraffic, normalizeRecords and
        // getDailyTraffic look up.
        AppEntry e = new AppEntry(1, "Total Traffic");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(5, "Tethering Traffic (WiFi Hotspot)");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(7, "Tethering Traffic (USB)");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(10, "Tethering Traffic (BlueTooth)");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(11, "Tethering Traffic (Unknown)");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(1013, "Android Media Server");
        e.hidden = false;
        appsById.put(e.getUid(), e);

        e = new AppEntry(1019, "Android DRM Server");
        e.hidden = false;
        appsById.put(e.getUid(), e);
    }

    /**
     * Removes the listener for total traffic.
     */
    public void unregisterListener() {
        MonitorManager.getInstance().getObserverManager().removeIntentListener(this);
    }

    @Override
    public void appendReport(@NonNull StringBuilder builder) {
        // Held for the whole report so polls cannot change entries while they are written.
        lock.lock();
        try {
            // The difference between two SystemInfo.getElapsedRealtime() readings around the report is
            // written as dl.
            final long i = SystemInfo.getElapsedRealtime();
            // Entries are pruned and normalized first, so the report matches what canRun would
            // copy.
            removeUnknownApps();
            normalizeRecords();

            final PackageInfoProvider p = DeviceRuntime.getPackageInfoProvider();

            StringBuilder entryBuilder = new StringBuilder();

            // The AppData block is opened only if at least one entry wrote text.
            for (AppEntry entry :
                    appsById.values()) {
                entry.appendTo(entryBuilder, displayMode, p);
            }
            if (entryBuilder.length() > 0) {
                builder.append("AppData{v{3}");
                if (appsById != null) {
                    builder.append("UIDs{").append(appsById.size()).append("}");
                }
                // Omitted until reset has built the visible list.
                if (visibleReports != null) {
                    builder.append("UIDsVis{").append(visibleReports.size()).append("}");
                }
                builder.append("UIDsReg{").append(registeredUids).append("}");
                builder.append(entryBuilder.toString());
                builder.append("dl{").append(SystemInfo.getElapsedRealtime() - i).append("}");
                if (tetheringTracker != null) {
                    builder.append("tif{").append(tetheringTracker.joinKnownInterfaces()).append("}");
                }
                builder.append("}");
            }

        } catch (Exception exception) {
            MonitorManager.reportException(exception);
            // The exception marker is appended whether or not the AppData block was opened.
            builder.append("}exception{").append(exception.getMessage()).append("}");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void reset() {
        lock.lock();

        try {
            // Normalizing first, which also polls, brings the summaries up to the latest counters.
            normalizeRecords();

            SystemInfo.getElapsedRealtime();

            // Accumulates summaries of uids 12 and above for the system-traffic subtraction.
            final TrafficSummary system = new TrafficSummary(3, true, false);

            removeUnknownApps();

            visibleReports = new ArrayList<>(appsById.size());
            packageNames = new ArrayList<>(appsById.size());
            TrafficSummary firstReport = null;
            TrafficSummary fourthReport = null;
            TrafficSummary secondReport = null;
            TrafficSummary fifthReport = null;
            TrafficSummary thirdReport = null;
            final Enumeration<Integer> e = appsById.keys();

            while (e.hasMoreElements()) {
                final Integer i = e.nextElement();
                final AppEntry setting = appsById.get(i);

                // Hidden and unreportable entries are left out of both lists.
                if (!setting.hidden && setting.isReportable()) {
                    TrafficSummary summary;

                    if (period == Period.Day) {
                        summary = setting.getDaySummary();
                    } else {
                        summary = setting.getSummary(displayMode);
                    }

                    // Branch order matters: any uid of 12 or more is summed first; of the named
                    // summaries firstReport holds uid 1, thirdReport uid 5, fourthReport uid 7,
                    // fifthReport uid 10 and secondReport uid 11.
                    if (setting.getUid() >= 12) {
                        system.addSummary(summary);
                    } else if (setting.getUid() == 1) {
                        firstReport = summary;
                    } else if (setting.getUid() == 5) {
                        thirdReport = summary;
                    } else if (setting.getUid() == 7) {
                        fourthReport = summary;
                    } else if (setting.getUid() == 10) {
                        fifthReport = summary;
                    } else if (setting.getUid() == 11) {
                        secondReport = summary;
                    }

                    // visibleReports and packageNames are filled together, so index i of one
                    // matches index i of the other.
                    visibleReports.add(summary);

                    String sname = DeviceRuntime.getPackageInfoProvider().getNameForUid(summary.getId());

                    if (sname == null) {
                        sname = "Package name unknown";
                    }

                    packageNames.add(sname);
                }
            }

            // system traffic is the total traffic minus app and tethering traffic
            if (firstReport != null) {
                // System traffic is total minus the summed apps and the four tethering summaries.
                // Example: 1000 total, 600 apps and 100 tethering give 300; 1200 from apps gives
                // -200, which then goes through clampNegatives.
                final TrafficSummary systemTraffic = new TrafficSummary(6, false, false);

                systemTraffic.set(firstReport);
                systemTraffic.subtract(system);

                if (thirdReport != null) {
                    systemTraffic.subtract(thirdReport);
                }

                if (fourthReport != null) {
                    systemTraffic.subtract(fourthReport);
                }

                if (secondReport != null) {
                    systemTraffic.subtract(secondReport);
                }

                if (fifthReport != null) {
                    systemTraffic.subtract(fifthReport);
                }

                systemTraffic.clampNegatives();

                visibleReports.add(systemTraffic);

                // Looked up with id 6, the id this summary was constructed with.
                final String sname = DeviceRuntime.getPackageInfoProvider().getNameForUid(6);

                packageNames.add(sname);
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public TrafficCounters getDailyTraffic(@NonNull Calendar date) {
        // Relies on the uid 1 entry, which initApps always creates; no lock is taken.
        return appsById.get(1).getDailyCounters(date);
    }

    @Override
    public void loadState(StatsDatabase t) {
        // Captured before locking; restored records end at this time.
        final long time = SystemInfo.getNowMillis();

        // Must be set before restoreDeviceTraffic, which dates the restored device records from
        // it.
        startDate = SystemInfo.getCurrentDate();

        lock.lock();
        try {
            // Fixed entries are created first, and database entries with the same uid replace
            // them.
            initApps();

            final int entries = t.getTraceCount();

            for (int i = 0; i < entries; i++) {
                final AppEntry entry = new AppEntry();
                // Database positions are 1-based.
                final int pos = i + 1;
                final int uid = entry.loadFrom(t, pos);

                appsById.put(uid, entry);
            }

            // Order: device totals into uid 1, then per-app snapshots, then a poll with count 16
            // that sets counter baselines when none exist yet.
            restoreDeviceTraffic(time);

            restoreApps(time);

            processTraffic(SystemInfo.getNowMillis(), NetworkHelper.isActiveNetworkMobile(false), 16);

            flushCollector();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void execute(@NonNull StatsDatabase p) throws Exception {
        // Writes the copies taken by canRun, not the live entries.
        p.saveTraceApps(snapshots);
    }

    @Override
    public void afterExecute() {
        // Drops the copies once they are written.
        snapshots.clear();
    }

    /**
     * Resets the stored device traffic values.
     */
    @Override
    public void start() {
        lock.lock();
        try {
            // Only the mobile baselines go back to -1; total baselines are kept for the next
            // difference.
            deviceWifiRx = 0;
            deviceWifiTx = 0;
            deviceMobileRx = 0;
            deviceMobileTx = 0;
            lastMobileRx = -1;
            lastMobileTx = -1;

            try {
                final PrefsEditor e = new PrefsEditor();

                // -1 marks the counter baselines as absent, so a later restoreDeviceTraffic uses
                // the accumulators instead.
                e.putLong("bck.mr", -1);
                e.putLong("bck.mt", -1);
                e.putLong("bck.tr", -1);
                e.putLong("bck.tt", -1);

                e.putLong("bck.dmr", 0);
                e.putLong("bck.dmt", 0);
                e.putLong("bck.dwr", 0);
                e.putLong("bck.dwt", 0);

                e.apply();
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }

            // Resets the table to the fixed entries only.
            initApps();
            flushCollector();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateDays(List<Integer> uids, long timestamp, boolean mobile) {
        lock.lock();

        try {
            // A null list leaves the previous registered count in place.
            if (uids != null)
            {
                registeredUids = uids.size();
            }

            // Count 0 means only the listed uids are polled, and a null list makes
            // updateTrafficData return at once.
            updateTrafficData(uids, timestamp, mobile, 0);
        } finally {
            lock.unlock();
        }
    }

    public void setMobileEnabled(boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
    }

    /**
     * Distributes the background traffic of the total traffic records among the
     * app records and merges the records afterwards.
     */
    void normalizeRecords() {
        // Has no lock of its own; copyApps, appendReport and reset call it while holding the lock.
        final AppEntry s = appsById.get(1);

        // Polls first with count 2 so the latest traffic is already in the records being
        // distributed.
        processTraffic(SystemInfo.getNowMillis(), NetworkHelper.isActiveNetworkMobile(false), 2);

        // Queues ordered by TrafficRecordComparator on received and sent bytes respectively.
        PriorityQueue<TrafficRecord> rxRecords = new PriorityQueue<>(10, new TrafficRecordComparator(TrafficRecordComparator.RX));
        PriorityQueue<TrafficRecord> txRecords = new PriorityQueue<>(10, new TrafficRecordComparator(TrafficRecordComparator.TX));

        final List<TrafficRecord> records = s.getRecords();

        // Stops before the last record of the total entry, which is not distributed.
        for (int i = 0; i < records.size() - 1; i++) {
            final TrafficRecord trafRec = records.get(i);

            // Only screen-off total records are handled, and each one is marked screen-on
            // afterwards so it is not handled twice.
            if (!trafRec.isScreenOn()) {
                long totalRx = 0;
                long totalTx = 0;

                final Enumeration<Integer> e = appsById.keys();

                while (e.hasMoreElements()) {
                    final Integer uid = e.nextElement();

                    // App uids of 12 and above and the four tethering entries contribute
                    // screen-off records that start in the total record's span, from its start up
                    // to but excluding its end.
                    if ((uid >= 12 || uid == 5 || uid == 7 || uid == 10 || uid == 11)) {
                        final AppEntry uidSetting = appsById.get(uid);

                        for (TrafficRecord rec : uidSetting.getRecords()) {
                            if (!rec.isScreenOn() && rec.startTime >= trafRec.startTime && rec.startTime < trafRec.endTime) {
                                rxRecords.add(rec);
                                txRecords.add(rec);
                                totalRx += rec.getRx();
                                totalTx += rec.getTx();
                            }
                        }
                    } else {
                        // Screen-off records of uid 2 that start before the end are marked
                        // screen-on without scaling.
                        if (uid == 2) {
                            final AppEntry uidSetting = appsById.get(uid);

                            for (TrafficRecord rec : uidSetting.getRecords()) {
                                if (!rec.isScreenOn() && rec.startTime < trafRec.endTime) {
                                    rec.setScreenOn(true);
                                }
                            }
                        }
                    }
                }

                trafRec.setScreenOn(true);

                // Received bytes are scaled only when the apps sum to more than the total; sent
                // bytes whenever the apps sent anything.
                final boolean factorRx = totalRx > trafRec.getRx();
                final boolean factorTx = totalTx > 0;
                long rx = trafRec.getRx();
                long tx = trafRec.getTx();
                long sumRx = 0;
                long sumTx = 0;

                while (rxRecords.size() > 0) {
                    final TrafficRecord rec = rxRecords.poll();

                    // Records are taken in queue order until their running sum would pass half the
                    // total; from then on each is passed to divideRx with the same ratio. Example:
                    // rx 1000, totalRx 1600, records 300, 400, 900: 300 is kept (sumRx 300), and
                    // both 400 and 900 get (1600 - 300) / (1000 - 300) ≈ 1.857.
                    if (factorRx && sumRx + rec.getRx() > rx / 2) {
                        rec.divideRx((double) (totalRx - sumRx) / (double) (rx - sumRx));
                    } else {
                        sumRx += rec.getRx();
                    }

                    // Every polled record is marked screen-on so a later pass does not scale it
                    // again.
                    rec.setScreenOn(true);
                }

                while (txRecords.size() > 0) {
                    final TrafficRecord rec = txRecords.poll();

                    // Same scheme as received bytes, using sumTx and totalTx.
                    if (factorTx && sumTx + rec.getTx() > tx / 2) {
                        rec.divideTx((double) (totalTx - sumTx) / (double) (tx - sumTx));
                    } else {
                        sumTx += rec.getTx();
                    }

                    rec.setScreenOn(true);
                }

                rxRecords.clear();
                txRecords.clear();
            }
        }

        // Merging runs after distribution so merged records carry the scaled byte counts.
        mergeRecords();
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public void setTotalMobileEnabled(boolean totalMobileEnabled) {
        this.totalMobileEnabled = totalMobileEnabled;
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    public Map<Integer, AppEntry> getAppsCopy() {
        // Copies only the mapping; the AppEntry objects are shared with the live table, and no
        // lock is taken.
        return new HashMap<>(appsById);
    }

    public void setTotalWifiEnabled(boolean totalWifiEnabled) {
        this.totalWifiEnabled = totalWifiEnabled;
    }

    /**
     * Assigns a new UID and resets the application report.
     */
    private void remapUid(int uid) {
        try {
            lock.lock();

            if (trackingEnabled) {
                // Math.random() * 100000 truncates to 0..99999, so the new uid lies in
                // 100000..199999, a range removeUnknownApps keeps.
                final int random = (int) (Math.random() * 100000) + 100000;

                final Iterator<AppEntry> it = appsById.values().iterator();

                while (it.hasNext()) {
                    final AppEntry setting = it.next();

                    // The first entry with the old uid is renamed; its key in appsById stays the
                    // old uid.
                    if (setting.getUid() == uid) {
                        setting.assignUid(random);
                        setting.changed = true;

                        // Stored traces are moved to the new uid as well.
                        MonitorManager.getFileStorage().updateTraceUids(uid, random);

                        // Rebuilds the visible reports; the reentrant lock lets reset lock again
                        // here.
                        reset();

                        break;
                    }
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean canRun() {
        // Copies and flushes first, so the zeroed accumulators start the period after the copy.
        snapshots = copyApps();

        deviceMobileRx = 0;
        deviceMobileTx = 0;
        deviceWifiRx = 0;
        deviceWifiTx = 0;

        try {
            final PrefsEditor e = new PrefsEditor();

            // Non-positive baselines are not written and leave the stored value unchanged.
            if (lastMobileRx > 0) {
                e.putLong("bck.mr", lastMobileRx);
            }

            if (lastMobileTx > 0) {
                e.putLong("bck.mt", lastMobileTx);
            }

            if (lastTotalRx > 0) {
                e.putLong("bck.tr", lastTotalRx);
            }

            if (lastTotalTx > 0) {
                e.putLong("bck.tt", lastTotalTx);
            }


            // These write zero, the values just set above.
            e.putLong("bck.dmr", deviceMobileRx);
            e.putLong("bck.dmt", deviceMobileTx);
            e.putLong("bck.dwr", deviceWifiRx);
            e.putLong("bck.dwt", deviceWifiTx);

            e.apply();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        // Always returns true, so execute is always allowed after this preparation.
        return true;
    }

    @Override
    public void onReceive(Intent intent) {
        try {
            if (trackingEnabled && intent.hasExtra(Intent.EXTRA_UID)) {
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

                // Only uids of 10000 and above are remapped, which also excludes the -1 default.
                if (uid >= 10000) {
                    remapUid(uid);
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onUpdate(Intent intent) {
    }

    @Override
    public void setActive(boolean active) {
        // Applies to traffic added by later polls; existing records keep their screen state.
        this.active = active;
    }

    /**
     * Device wide traffic counters.
     */
    private static class DeviceCounters {
        /**
         * Raw cumulative counter readings filled by readTrafficCounters, not differences.
         */
        long totalRx;
        long totalTx;
        long mobileRx;
        long mobileTx;

        DeviceCounters() {
            reset();
        }

        void reset() {
            totalRx = 0;
            totalTx = 0;
            mobileRx = 0;
            mobileTx = 0;
        }
    }

    /**
     * Month is declared first, so it is the default of the period field.
     */
    private enum Period {
        Month, Day
    }
}
