/*
 * Tracks the last seen cell snapshot together with a key, a network type code and a cached flag,
 * and also builds textual cell keys. update and copyFrom overwrite all four fields at once, and
 * equals, hashCode and toString use the same four fields. getCurrentKey asks the monitor for the
 * current cell and formats it through buildKey, while update stores only the PLMN as its key.
 */
package com.tm.util;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.tm.cell.CdmaCell;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.MobileCell;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;

/**
 * State of a certain cell and if it was cached
  */
public class CellState {

	private CellSnapshot2 cell = new CellSnapshot2();

	/**
	 * Starts as "0" rather than null, because equals and hashCode dereference it.
	 */
	private String cellKey = "0";

	public int cellCode = 0;

	public boolean cached;

	public CellState() {
		cellCode = 0;
		cached = false;
	}

	/**
	 * Builds the key of the current cell.
	 * @return the cell key, or an empty string if no cell is known
	 */
	public static String getCurrentKey() {
        CellSnapshot2 currentCell = MonitorManager.getCellInfo(DeviceRuntime.getSignalProvider());
        if (currentCell != null) {
            return buildKey(currentCell, currentCell.getDevice().getPlmn(), currentCell.getNetworkTypeId());
        }
        return "";
    }

	/**
	 * For a MobileCell the key is operator;area;cell;, for a CdmaCell it is
	 * operator;system;network;base;, and otherwise it is operator;;;. An "r" follows while
	 * roaming, then the network type. For example, operator "26201", area 100, cell 5, not
	 * roaming, type 13 gives "26201;100;5;13". The MobileCell test runs first, so it wins for any
	 * object that matches both types.
	 */
	public static String buildKey (CellSnapshot2 cell, String operator, int networkType) {
        StringBuilder cellKey = new StringBuilder();
        cellKey.append(operator);
        cellKey.append(";");
        if (cell instanceof MobileCell) {
            cellKey.append(((MobileCell) cell).getAreaCode());
            cellKey.append(";");
            cellKey.append(((MobileCell) cell).getCellId());
            cellKey.append(";");
        } else if (cell instanceof CdmaCell) {
            cellKey.append(((CdmaCell) cell).getSystemId());
            cellKey.append(";");
            cellKey.append(((CdmaCell) cell).getNetworkId());
            cellKey.append(";");
            cellKey.append(((CdmaCell) cell).getBaseStationId());
            cellKey.append(";");
        } else {
            cellKey.append(";;");
        }
        // Roaming is read when the key is built, so the same cell gives a different key once the
        // roaming state changes.
        if (NetworkHelper.isRoamingNow()) {
            cellKey.append("r");
        }
        cellKey.append(networkType);
        return cellKey.toString();
    }

	public void update(@NonNull CellSnapshot2 cell, boolean cached) {
		this.cell = cell;
		// Unlike buildKey, the stored key here is only the PLMN.
		this.cellKey = cell.getDevice().getPlmn();
		this.cellCode = cell.getNetworkTypeId();
		this.cached = cached;
	}

	/**
	 * References are copied, so both states share the same snapshot object.
	 */
	public void copyFrom(CellState newState) {
		this.cell = newState.cell;
		this.cellKey = newState.cellKey;
		this.cellCode = newState.cellCode;
		this.cached = newState.cached;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CellState) {
			CellState s = (CellState) o;
			return this.cell.equals(s.cell)
					&& this.cellKey.equals(s.cellKey)
					&& this.cellCode == s.cellCode
					&& this.cached == s.cached;
		}
		return false;

	}

	@Override
	public int hashCode() {
		int result = (this.cellKey.hashCode() + 713) * 31;
		result = (result + (this.cell == null ? 0 : this.cell.hashCode())) * 31 + this.cellCode;
		return result * 32 + (this.cached ? 1 : 0);
	}

	@Override
	public String toString() {
		return this.cellKey + "|" + this.cell + "|"+ this.cellCode + "|" + (this.cached ? "1" : "0");
	}

}
