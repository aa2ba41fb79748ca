/*
 * Listens for cell, power-save, doze and roaming changes and turns each into a short tagged text
 * record appended to the monitor's metadata under tag J. When the location-cell permission holds
 * at construction, it also keeps a time-keyed history of cell snapshot hashes that is pruned and
 * handed to LocationClusters at most every two hours, or at once on flush. startBitrate and
 * endBitrate bracket a session that records how far the battery level moved, and startBitrate also
 * registers this tracer's handler with the SensorCollector, whose string payloads handleMessage
 * reports.
 */
package com.tm.tracing;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.cell.CellSnapshot2;
import com.tm.location.LocationClusters;
import com.tm.location.SensorCollector;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.monitoring.battery.DozeMode;
import com.tm.monitoring.battery.PowerSaveMode;
import com.tm.monitoring.battery.ThermalStatus;
import com.tm.observer.BatteryListener;
import com.tm.observer.RadioListener;
import com.tm.observer.RoamingListener;
import com.tm.roaming.RoamingDetector;
import com.tm.scheduling.Schedulers;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.CellState;
import com.tm.util.time.TimeUtils;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Traces cell, power, roaming and bitrate events into report tags.
 */
public class EventTracer implements ReportSource,
		Handler.Callback, RadioListener, BatteryListener, RoamingListener {
	/**
	 * The bitrate methods fill t from SystemInfo.getElapsedRealtime(), not from the clock.
	 */
	private class TimedValue {
		private long t;
		private int v;

		public TimedValue(long ts, int val) {
			t = ts;
			v = val;
		}

		public int getValue() {
			return v;
		}

		public long getTime() {
			return t;
		}

	}

	private final MonitorManager monitorManager;
	private SensorCollector locationManager;
	/**
	 * Dispatches to handleMessage in this class on the thread whose Looper was current at
	 * construction.
	 */
	private final Handler handler = new Handler(this);
	private long lastBatteryStartTime = 0L;
	private long lastHistoryEndTime = 0L;
	private long lastCellTime = 0L;

	private final TelephonyInfoProvider runtime = DeviceRuntime.getSignalProvider();

	/**
	 * Millisecond timestamp to CellSnapshot2 hash; stays null when the permission check in the
	 * constructor fails, which turns off all history work.
	 */
	private TreeMap<Long, Integer> history = null;
	/**
	 * Guards the puts in onCell and the clone-and-remove in pruneOldEntries.
	 */
	private final Object historyLock = new Object();

	/**
	 * Battery level and elapsed time captured by the open startBitrate call, or null when no
	 * session is open.
	 */
	private TimedValue lastBattery = null;

	public EventTracer(final SensorCollector sensorManager, final MonitorManager m) {
		this.monitorManager = m;
		locationManager = sensorManager;

		lastHistoryEndTime = SystemInfo.getNowMillis();
		if (MonitorManager.getPermissionProvider().isLocationCell()) {
			history = new TreeMap<>();
		}
		m.getObserverManager().addSignalListener(this);
		m.getObserverManager().addPowerListener(this);
		m.getObserverManager().addRoamingListener(this);
		m.addHeader(this);

	}

	//region Utility Methods
	private int getBatteryLevel() {
		return monitorManager.getBatteryState().getLevel();
	}

	/**
	 * Appends c{|state} built from a fresh CellState and the current roaming flag; a null snapshot
	 * leaves the report unchanged.
	 */
	private StringBuilder appendCell(CellSnapshot2 css,
			StringBuilder report) {
		if (css == null) {
            return report;
        }

		report.append("c{|");
		CellState state = new CellState();

		state.update(css, NetworkHelper.isRoamingNow());
		report.append(state.toString());
		report.append("}");
		return report;
	}

	/**
	 * Writes t{time|typeIndex}; onCell passes 6, handleMessage 5 and endBitrate 1.
	 */
	private StringBuilder appendTime(StringBuilder sb, int typeIndex, long now) {
		if (sb == null) {
            return null;
        }

		sb.append("t{");
		sb.append(TimeUtils.formatTimeWithOffset(now));
		sb.append("|");
		sb.append(typeIndex);
		sb.append("}");
		return sb;
	}

	/**
	 * Returns a clone taken before pruning, so the copy still holds the entries removed from the
	 * live history, which are those with keys strictly below now minus 30 minutes. Example: now
	 * 10,000,000 gives a cutoff of 8,200,000, and a key of exactly 8,200,000 is kept.
	 */
	private TreeMap<Long, Integer> pruneOldEntries(long now) {
		synchronized (historyLock) {
			TreeMap<Long, Integer> historyCopy = (TreeMap<Long, Integer>) history.clone();

			if (historyCopy == null) {
                return null;
            }

			SortedMap<Long, Integer> times = historyCopy.headMap(now - 30 * 60 * 1000);

			if (times != null) {
				@SuppressWarnings("rawtypes")
				Set keySet = times.keySet();

				for (Object ts: keySet) {
                    if (history.containsKey(ts)) {
                        history.remove(ts);
                    }
                }
			}
			return historyCopy;
		}
	}

	private void report(StringBuilder report) {
		if (monitorManager != null) {
			monitorManager.appendMetadataTag(getTag(), report.toString());
		}
	}

	/**
	 * Writes bi2{seconds in hex|start level|end level}; example: 90,500 ms apart rounds to 91 s,
	 * written as 5b.
	 */
	private void appendBitrateDiff(StringBuilder report, TimedValue start,
			TimedValue end) {
		if (start == null || end == null) {
            return;
        }
		long duration = Math.round((end.getTime() - start.getTime()) / 1000.0);

		report.append("bi2{");
		report.append(Long.toHexString(duration));
		report.append("|");
		report.append(start.getValue());
		report.append("|");
		report.append(end.getValue());
		report.append("}");
	}
	private void sendLocations(TreeMap<Long, Integer> historyCopy) {
		LocationClusters locClusters = new LocationClusters(getTag());

		locClusters.report(historyCopy);
	}
	/**
	 * Writes t{time}bi{level}nwt{network type}, shared by the power-save and doze records.
	 */
	private void appendSnapshot(StringBuilder report) {
		long now = SystemInfo.getNowMillis();

		report.append("t{");
		report.append(TimeUtils.formatTimeWithOffset(now));
		report.append("}");
		report.append("bi{");
		report.append(getBatteryLevel());
		report.append("}");
		report.append("nwt{");
		report.append(NetworkHelper.getNetworkTypeCode());
		report.append("}");
	}
	//endregion

	//region Public Callbacks
	@Override
	public void onCell(CellSnapshot2 css, int nci) {
		// A cell record goes out at most once per 15 minutes (900,000 ms), while every call with
		// history enabled adds an entry and may trigger the two-hour send. Puts are skipped once
		// the map holds more than 1000 entries, so it tops out at 1001, and a put in the same
		// millisecond replaces the earlier entry.
		try {
			if (this.monitorManager != null && css != null) {
				long now = SystemInfo.getNowMillis();

				if (now - lastCellTime > 15 * 60 * 1000) {
					lastCellTime = now;
					StringBuilder report = new StringBuilder();

					appendTime(report, 6, SystemInfo.getNowMillis());
					appendCell(css, report);

					if (report != null) {
                        report(report);
                    }
				}

				if (history != null) {
					if (history.size() <= 1000) {
						synchronized (historyLock) {
							history.put(SystemInfo.getNowMillis(),
									css.hashCode());
						}
					}
					maybeSendHistory();
				}
			}
		} catch (Exception e) {
			MonitorManager.reportException(e);

		}
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Only message 2, the value startBitrate passes to registerHandler, is handled: a
		// non-empty String payload is written after t{...|5}. Returning false lets the Handler's
		// own handleMessage run as well.
		try {
			if (msg.what == 2) {
				if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
					StringBuilder report = new StringBuilder();

					appendTime(report, 5, SystemInfo.getNowMillis());
					report.append(msg.obj);
					report(report);
				}
			}

		} catch (Exception e) {
			MonitorManager.reportException(e);

		}
		return false;
	}

	@Override
	public void onPowerSaveChanged(PowerSaveMode isPowerSaveMode) {
		// Writes psm{st{ordinal}...}; the value is the enum ordinal, so reordering PowerSaveMode
		// constants changes what is reported.
		StringBuilder report = new StringBuilder();

		report.append("psm{");
		report.append("st{");
		report.append(isPowerSaveMode.ordinal());
		report.append("}");
		appendSnapshot(report);
		report.append("}");
		report(report);
	}

	@Override
	public void onDeviceIdleChanged(DozeMode isDeviceIdleMode) {
		// Same layout as the power-save record under doz, again keyed by ordinal, so DozeMode
		// order matters.
		StringBuilder report = new StringBuilder();

		report.append("doz{");
		report.append("st{");
		report.append(isDeviceIdleMode.ordinal());
		report.append("}");
		appendSnapshot(report);
		report.append("}");
		report(report);
	}

	@Override
	public void onRoamingChanged(RoamingDetector.RoamingInfo roamingInfo) {
		appendRoaming(roamingInfo);
	}
	//endregion

	//region Internal Methods
	public void maybeSendHistory() {
		// Sends at most once per 120 minutes (7,200,000 ms) after the last send or flush; the
		// pruned copy is reported on the computation scheduler, off the caller's thread.
		if (history == null) {
            return;
        }

		long now = SystemInfo.getNowMillis();

		if (now - lastHistoryEndTime > 120 * 60 * 1000) {
			lastHistoryEndTime = now;
			final TreeMap<Long, Integer> finalCopy = pruneOldEntries(now);

			if (finalCopy != null) {
				Schedulers.getComputationScheduler2().execute(
						() -> sendLocations(finalCopy));

			}
		}
	}

	public void appendRoaming(RoamingDetector.RoamingInfo roamingInfo) {
		// Builds rsc{t{...}roa{code}nwt{...}c{|...}}; the cell part appears only when a signal
		// provider exists and returns a snapshot.
		StringBuilder report = new StringBuilder(1024);

		report.append("rsc{");
		report.append("t{");
		report.append(TimeUtils.formatTimeWithOffset(SystemInfo
				.getNowMillis()));
		report.append("}");
		report.append("roa{");
		report.append(roamingInfo.getCode());
		report.append("}");
		report.append("nwt{");
		report.append(NetworkHelper.getNetworkTypeCode());
		report.append("}");
		if (runtime!=null) {
			CellSnapshot2 css = MonitorManager.getCellInfo(runtime);
			appendCell(css, report);
		}
		report.append("}");
		report(report);
	}

	public void flush() {
		// Unlike maybeSendHistory, prunes and reports at once on the calling thread whatever the
		// elapsed time, and restarts the two-hour interval.
		if (history != null) {

			long now = SystemInfo.getNowMillis();
			lastHistoryEndTime = now;

			TreeMap<Long, Integer> finalCopy = pruneOldEntries(lastHistoryEndTime);
			LocationClusters locCls = new LocationClusters(getTag());

			locCls.report(finalCopy);
		}
	}
	//endregion

	//region Service Callbacks

	@Override
	public void onSignal(SignalInfo signalInfo, int nci) {

	}

	@Override
	public void onThermalChanged(@NonNull ThermalStatus status) {

	}

	public void endBitrate() {
		// Closes the session opened by startBitrate: writes t{...|1} and a bi2 record only when
		// the level differs from the start, then always clears lastBattery so the next
		// startBitrate opens a new session. Without an open session it does nothing.
		long now = SystemInfo.getElapsedRealtime();
		int batteryLevel = getBatteryLevel();

		if (lastBattery == null) {
            return;
        }

		if (Math.abs(lastBattery.getValue() - batteryLevel) > 0) {
			StringBuilder report = new StringBuilder();

			appendTime(report, 1, SystemInfo.getNowMillis());
			appendBitrateDiff(report, lastBattery, new TimedValue(
					now, batteryLevel));

			if (report != null) {
                report(report);
            }
		}
		lastBattery = null;
	}

	public void startBitrate() {
		long now = SystemInfo.getElapsedRealtime();

		// A start while a session is open discards that session instead of opening another, so two
		// starts in a row leave none open.
		if (lastBattery == null) {
			lastBattery = new TimedValue(now, getBatteryLevel());
		} else {
			lastBattery = null;
		}
		// Registers the session only when getElapsedRealtime has moved by more than 60000 since the last
		// registration.
		if (Math.abs(now - lastBatteryStartTime) > 60000) {
			lastBatteryStartTime = now;
			locationManager.registerHandler(EventTracer.class.getName(),
					handler, 2);
			locationManager.startSession(EventTracer.class.getName());
		}
	}
	//endregion

	//region Interface Methods
	@Override
	public String getVersion() {
		return "v{1}";
	}

	@Override
	public String getTag() {
		// Also passed to LocationClusters, so history and event records share this tag.
		return "J";
	}

	@Override
	public ReportSource.ReportBuilder getBuilder() {
		return null;
	}
	//endregion
}
