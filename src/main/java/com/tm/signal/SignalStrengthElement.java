/*
 * Describes one period spent on a cell: its signal, its start and end times, a network type and
 * label read from the active connection, and a cell key. start sets all of these at once, and
 * update runs it again when the cell changes. equals and hashCode use only the cell key and
 * network type, so elements can act as histogram keys.
 */
package com.tm.signal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.CellState;
import com.tm.util.ErrorLogger;

public class SignalStrengthElement {
	private SignalInfo roSignal;
	private long startTime;
	private long endTime;
	private int networkType;
	private String cellHash;
	private boolean changed = false;
	private String networkLabel;
	private NetworkInfoProvider networkInfoSource;

	SignalStrengthElement() {
		this(SignalInfo.getCurrent());
	}

	SignalStrengthElement(SignalInfo roSignal) {
		this.roSignal = roSignal;
		start(null);
	}

	/**
	 * A histogram key with the other element's cell and network type, which stay when that element
	 * is updated to another cell.
	 */
	SignalStrengthElement(SignalStrengthElement other) {
		// The copy takes only the key fields; its signal and times stay unset.
		networkType = other.networkType;
		cellHash = other.cellHash;
	}

	private void start(CellSnapshot2 cellSnapshot) {
		networkInfoSource = DeviceRuntime.getNetworkInfoProvider();
		updateNetworkType();
		// Start and end are equal here, so the duration is zero until setEndTime is called.
		endTime = startTime = SystemInfo.getNowMillis();
		cellHash = computeCellHash(cellSnapshot);
	}

    private String computeCellHash(CellSnapshot2 cell) {
        // changed becomes true only when an earlier key exists and differs, so the first start is
        // never marked changed.
        changed = false;

        final String newCellHash = (cell == null) ?
                CellState.getCurrentKey() :
                CellState.buildKey(cell, cell.getDevice().getPlmn(), cell.getNetworkTypeId());

        ErrorLogger.debug("RO.SignalStrengthHistogramElement", "updateCellNwTypeHash: " + newCellHash);

        if (cellHash != null && !newCellHash.equals(cellHash)) {
            changed = true;
        }

        return newCellHash;
    }

	private void updateNetworkType() {
		// Defaults to type -1 and label off when no provider or active network is found.
		networkType = -1;
		networkLabel = "off";

		if (networkInfoSource == null) {
			return;
		}

		final NetworkInfo info = networkInfoSource.getActiveNetworkInfo();

		if (info != null) {
			final int t = info.getType();

			if (t == ConnectivityManager.TYPE_MOBILE) {
				networkType = 0;
				networkLabel = "mobile";
			} else if (t == ConnectivityManager.TYPE_WIFI) {
				networkType = 1;
				networkLabel = "wifi";
			}
			// Types other than mobile and wifi keep the off prefix and become off LTE or off GSM,
			// labels the trace does not record.
			String subtypeName = info.getSubtypeName().trim().toUpperCase();
			if (subtypeName.equals("LTE")) {
				networkLabel += " LTE";
			} else {
				networkLabel += " GSM";
			}
		}

		// An unavailable signal overrides the label, but only when start runs, not on setRoSignal.
		if (roSignal != null && roSignal.isUnavailable()) {
			networkLabel = "off";
		}
	}

	String getCellHash() {
		return cellHash;
	}

	void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setRoSignal(SignalInfo roSignal) {
		this.roSignal = roSignal;
	}

	public int getDurationSeconds() {
		// Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
		final double deltaSecondsD = ((double) (endTime - startTime)) / (1000);
		return (int) Math.round(deltaSecondsD);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		final SignalStrengthElement ee = (SignalStrengthElement) obj;
		// An element whose cell key is null or empty equals only itself, so each such element adds
		// its own map entry.
		return (cellHash != null && !cellHash.isEmpty() && (ee.cellHash != null)
				&& (!ee.cellHash.isEmpty()) && cellHash.equals(ee.cellHash) && networkType == ee.networkType);
	}

	void update(CellSnapshot2 cell) {
		start(cell);
	}

	public int getNetworkType() {
		return networkType;
	}

	@Override
	public int hashCode() {
		return ((cellHash != null) ? cellHash.hashCode() : 0) + networkType;
	}

	String getNetworkLabel() {
		return networkLabel;
	}

	public SignalInfo getRoSignal() {
		return roSignal;
	}

	long getStartTime() {
		return startTime;
	}

	long getEndTime() {
		return endTime;
	}

	boolean isChanged() {
		return changed;
	}

}
