/*
 * Returns per-UID received and sent byte counts. Below Android N without usage access, it reads
 * TrafficStats directly. Otherwise it reads snapshot arrays built from NetworkStats summaries of
 * the current day's mobile and Wi-Fi traffic, summed per UID. The snapshot is rebuilt at most
 * every 2 s by whichever caller wins the lock, and a UID absent from the snapshot gives -1.
 */
package com.tm.monitoring;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkStatsProvider;
import com.tm.util.time.TimeUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UidTrafficStats {

    @NonNull
    private static volatile SparseArray<Long> rxByUid = new SparseArray<>();

    @NonNull
    private static volatile SparseArray<Long> txByUid = new SparseArray<>();

    /**
     * Time of the last refresh attempt, read and written only while lock is held.
     */
    private static long lastUpdate = 0L;
    private static final Lock lock = new ReentrantLock();

    private static Long getBytes(int uid, long now, boolean rx) {
        // Android N and later always take the snapshot path; below N, the snapshot path is used
        // only when usage access is allowed.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.N && !MonitorManager.getPermissionChecker().isUsageAllowed(false)) //TrafficStats before Nougat
            return rx ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
        else
            //NetworkStats summaries otherwise
            return rx ? getRxFromStats(uid, now) : getTxFromStats(uid, now);
    }

    private static Long getRxFromStats(int uid, long now) {
        refreshIfStale(now);
        return rxByUid.get(uid, -1L);
    }

    private static void refreshIfStale(long now) {
        // A caller that cannot take the lock returns at once and reads the current snapshot, which
        // may be stale while another thread refreshes.
        if (!lock.tryLock()) return;
        try {
            // With lastUpdate 10000, a now of 11500 keeps the snapshot and 12100 refreshes it. The
            // absolute value also refreshes when now jumps back more than 2 s. lastUpdate is set
            // before refreshing, so a failed or skipped refresh waits another 2 s.
            if (Math.abs(now - lastUpdate) > 2000 /*2s*/) {
                lastUpdate = now;
                refreshStats();
            }
        } finally {
            lock.unlock();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void refreshStats() {
        // On this early return the previous arrays stay, so lookups keep giving their old values
        // or -1.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.M || !MonitorManager.getPermissionChecker().hasNetworkUsage())
            return;

        final long now = SystemInfo.getNowMillis();
        final long end = TimeUtils.endOfDay(now), start = TimeUtils.startOfDay(now);
        final String subscriberId = DeviceRuntime.getSignalProvider().getSubscriberId();

        try {
            final NetworkStatsProvider networkStatsProvider = DeviceRuntime.getNetworkStatsProvider();

            final SparseArray<Long> rx = new SparseArray<>();
            final SparseArray<Long> tx = new SparseArray<>();

            NetworkStats networkStats = networkStatsProvider.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            if (networkStats != null) {
                accumulateBuckets(networkStats, rx, tx);
                networkStats.close();
            }

            networkStats = networkStatsProvider.querySummary(ConnectivityManager.TYPE_WIFI, "", start, end);
            if (networkStats != null) {
                accumulateBuckets(networkStats, rx, tx);
                networkStats.close();
            }

            // Whole new arrays are swapped in through the volatile fields, so readers never see a
            // half-filled one. rx and tx are swapped one after the other, so a reader can briefly
            // pair a new rx with the old tx.
            rxByUid = rx;
            txByUid = tx;
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void accumulateBuckets(NetworkStats networkStats, SparseArray<Long> rx, SparseArray<Long> tx) {
        NetworkStats.Bucket mReusableBucket = new NetworkStats.Bucket();
        while (networkStats != null && networkStats.hasNextBucket()) {
            boolean ok = networkStats.getNextBucket(mReusableBucket);
            // Negative bucket UIDs are folded onto their absolute value and summed into that UID's
            // entry.
            int uid = Math.abs(mReusableBucket.getUid());
            if (ok) {
                addBytes(rx, uid, mReusableBucket.getRxBytes());
                addBytes(tx, uid, mReusableBucket.getTxBytes());
            }
        }
    }

    private static void addBytes(SparseArray<Long> dst, int uid, long add) {
        // Mobile and Wi-Fi buckets of the same UID add up here, so each entry is the day's total
        // over both.
        if (dst.indexOfKey(uid) < 0) {
            dst.append(uid, add);
        } else {
            long updated = dst.get(uid, 0L) + add;
            dst.put(uid, updated);
        }
    }

    private static Long getTxFromStats(int uid, long now) {
        refreshIfStale(now);
        return txByUid.get(uid, -1L);
    }

    public static Long getRxBytes(int uid) {
        return getRxBytesAt(uid, SystemInfo.getNowMillis());
    }

    /**
     * at only decides whether the snapshot is stale. The snapshot always covers the current day as
     * of SystemInfo.getNowMillis, and the TrafficStats path ignores at.
     */
    public static Long getRxBytesAt(int uid, long at) {
        return getBytes(uid, at, true);
    }

    public static Long getTxBytes(int uid) {
        return getTxBytesAt(uid, SystemInfo.getNowMillis());
    }

    public static Long getTxBytesAt(int uid, long at) {
        return getBytes(uid, at, false);
    }
}
