package com.tm.tracing;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.UidTrafficStats;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.scheduling.Schedulers;
import com.tm.tracing.packages.PackageSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tracks which package UIDs showed traffic. On API 23 it also derives the mobile/wifi flags that
 * gate a permission check.
 */
public class PackageTrafficTrace {
    private final static Object lock = new Object();
    @NonNull
    private SparseArray<Long> packageBytes = new SparseArray<>();
    @NonNull
    private List<PackageSnapshot> packages = new ArrayList<>();
    private boolean mobileActive = false;
    private boolean wifiActive = false;
    private int ownUid = SystemInfo.getCurrentUid();

    /**
     * Trace traffic information about installed packages
     */
    public PackageTrafficTrace() {
        refresh();
        scheduleRefresh();
    }

    /**
     * UID data total traffic determines whether the wifi or mobile interface is active
     *
     * @param total Total traffic through this interface
     * @param uid   The UID for which the traffic is reported
     */
    @TargetApi(value = 23)
    private void updateFlags(long total, int uid) {
        // The flags are updated only on API 23 and only when the own UID is positive.
        if ((DeviceRuntime.getSdkVersion() == Build.VERSION_CODES.M) && (ownUid > 0)) {
            // mobileActive only ever turns true once any other UID shows traffic. wifiActive
            // follows the own UID and is true for any total of 0 or more.
            if (uid != ownUid) {
                // traffic of another UID
                mobileActive = mobileActive || total > 0;
            } else {
                // own traffic
                wifiActive = total > -1;
            }
        }
    }

    /**
     * Refresh the package stats
     */
    private void refresh() {
        synchronized (lock) {
            packages.clear();
            packages.addAll(MonitorManager.getInstance().getPackageList());
        }
        try {
            if (!packages.isEmpty()) {
                int prevPkgCount = packageBytes.size();
                SparseArray<Long> tmpBytes = new SparseArray<>();
                Boolean usageReq = AppPrefs.getUsageAccessRequired();
                // The flags are updated when the usage-access pref is unset or false.
                boolean minInfoRequired = usageReq == null || !AppPrefs.getUsageAccessRequired();
                int pkgTrackerCnt = 0;
                for (PackageSnapshot p : packages) {
                    int uid = p.getUid();
                    long total = UidTrafficStats.getRxBytes(uid) + UidTrafficStats.getTxBytes(uid);
                    if (minInfoRequired) {
                        updateFlags(total, uid);
                    }
                    if (total > 0) {
                        // The first refresh, with no previous map, keeps at most 50 UIDs with
                        // traffic. Later refreshes have no cap and compare totals with the
                        // previous map, so UIDs without new traffic can drop out.
                        if (prevPkgCount == 0) {
                            if (pkgTrackerCnt < 50) {
                                tmpBytes.put(uid, total);
                                pkgTrackerCnt++;
                            }
                        } else {
                            if (packageBytes.indexOfKey(uid) < 0) {
                                tmpBytes.put(uid, total);
                            } else {
                                long delta = total - packageBytes.get(uid);
                                if (delta > 0) {
                                    tmpBytes.put(uid, total);
                                }
                            }
                        }
                    }
                }

                // The whole map is swapped under the lock, so getPackageStats never reads a partly
                // built map.
                synchronized (lock) {
                    packageBytes = tmpBytes;
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        // A permission check is requested only when shouldReport holds.
        if (shouldReport() && MonitorManager.getPermissionChecker() != null) {
            MonitorManager.getPermissionChecker().isUsageAllowed(true);
        }
    }

    /**
     * Schedule updates every 20 minutes
     */
    @TargetApi(value = 22)
    private void scheduleRefresh() {
        // Below API 22 no refresh is scheduled, so only the constructor's refresh runs.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        Schedulers.getEventScheduler2().scheduleRepeating(20, TimeUnit.MINUTES, PackageTrafficTrace.this::refresh);
    }

    /**
     * We report only when the wifi is active and the mobile traffic can be used
     *
     * @return true to report, false for no report
     */
    @TargetApi(value = 23)
    private boolean shouldReport() {
        // True only on API 23, when no other UID showed traffic and the own counter is 0 or more.
        return DeviceRuntime.getSdkVersion() == Build.VERSION_CODES.M && (!mobileActive && wifiActive);
    }

    /**
     * Get bound package information. The network stats per UID are not queried directly,
     * but are indirectly updated when package traffic information are provided.
     *
     * @return An <code>android.util.SparseArray</code> mapping between package UIDs and their traffic data
     */
    public SparseArray<PackageSnapshot> getPackageStats() {

        // Returns the snapshots of UIDs present in the latest byte map, keyed by UID; it is empty
        // when none are tracked.
        SparseArray<PackageSnapshot> packageTraffic = new SparseArray<>();
        synchronized (lock) {
            if (packageBytes.size() > 0) {
                if (!packages.isEmpty()) {
                    for (PackageSnapshot p : packages) {
                        int uid = p.getUid();
                        if (packageBytes.indexOfKey(uid) > -1) {
                            packageTraffic.put(uid, p);
                        }
                    }
                }
            }
        }
        return packageTraffic;
    }
}
