package com.tm.bgtraffic;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.UidTrafficStats;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.tracing.InterfaceTracker;
import com.tm.util.AppProcessInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BgTrafficCollector {

	/**
	 * Guarded by this object's lock, since refreshRunningApps and collectSamples can run on
	 * different threads.
	 */
	private List<AppProcessInfo> runningApps = new ArrayList<>();
	private InterfaceTracker stats = new InterfaceTracker();

	private int[] watchedUids() {
		// fixed system UIDs; -5 stands for the traffic over all interfaces
		return new int[]{1013, 1019, -5};
	}

	private boolean isLegacyApi() {
		return DeviceRuntime.getSdkVersion() < 24;
	}

	public synchronized void refreshRunningApps() {
		// Cleared first, so a null process list leaves no running apps.
		runningApps.clear();
		List<AppProcessInfo> processInfos = SystemInfo.getRunningProcesses();
		if (processInfos == null) {
			return;
		}
		long now = SystemInfo.getNowMillis();
		for (AppProcessInfo p : processInfos) {
			int uid = p.uid;
			long rx = UidTrafficStats.getRxBytesAt(uid, now);
			long tx = UidTrafficStats.getTxBytesAt(uid, now);
			// Apps are skipped only when both counters are negative.
			if (rx < 0 && tx < 0) {
				continue;
			}
			runningApps.add(p);
		}
	}

	@SuppressLint("UseSparseArrays")
	@NonNull
	HashMap<Integer, TrafficSample> collectSamples() {
		HashMap<Integer, TrafficSample> uidSamples = new HashMap<>();

		long now = SystemInfo.getNowMillis();
		try {
			synchronized (this) {
				if (runningApps != null) {
					for (AppProcessInfo appProcessInfo : runningApps) {
						Long rxBytes = UidTrafficStats.getRxBytesAt(appProcessInfo.uid, now);
						Long txBytes = UidTrafficStats.getTxBytesAt(appProcessInfo.uid, now);
						// Unlike refreshRunningApps, an app needs a positive counter here to
						// produce a sample.
						if (rxBytes <= 0 && txBytes <= 0) {
							continue;
						}
						uidSamples.put(appProcessInfo.uid, new TrafficSample(now, appProcessInfo.uid, appProcessInfo.importance, rxBytes, txBytes));
					}
				}
			}
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}

		for (int u : watchedUids()) {
			// The stats are queried with the absolute UID, while the map key keeps the negative
			// value.
			Long rxBytes = UidTrafficStats.getRxBytesAt(Math.abs(u), now);
			Long txBytes = UidTrafficStats.getTxBytesAt(Math.abs(u), now);
			if (rxBytes > 0 || txBytes > 0) {
				TrafficSample info = new TrafficSample(now, u, -1, rxBytes, txBytes);
				// An entry already collected for the same UID from a running app takes precedence.
				if (!uidSamples.containsKey(u)) {
					uidSamples.put(u, info);
				}
			}
		}

		// Below API 24 the all-interface entry comes from InterfaceTracker deltas instead of
		// per-UID counters.
		if (isLegacyApi() && !uidSamples.containsKey(-5)) {
			stats.update();
			TrafficSample info = new TrafficSample(now, -5, -1, stats.getRxDelta(), stats.getTxDelta());
			uidSamples.put(-5, info);
		}

		return uidSamples;
	}
}
