package com.tm.speedtest.utils;

import com.network.apis.NetworkHelper;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.wifi.WifiInfoSnapshot;

/**
 * The Class NetworkSnapshot.
 * 
 */
public class NetworkSnapshot {

	/**
	 * The type.
	 */
	private int type;

	/**
	 * The network sub-type.
	 */
	private int subType;

	/**
	 * The name.
	 */
	private String name;

	/**
	 * Instantiates a new network snapshot.
	 */
	public NetworkSnapshot() {
		// -1 and "" mean the field was never set.
		this.type = -1;
		this.subType = -1;
		this.name = "";
	}

	/**
	 * Creates the snapshot.
	 *
	 * @param wifi whether Wi-Fi is connected
	 * @return the network snapshot
	 */
	public static NetworkSnapshot createSnapshot(boolean wifi) {
		// Type is 1 on Wi-Fi and 0 otherwise. Wi-Fi snapshots record only a name, the
		// Wi-Fi BSSID or "", so subType stays -1.
		NetworkSnapshot netSnap = new NetworkSnapshot();
		netSnap.setType(wifi ? 1 : 0);

		if (!wifi) {
			netSnap.setSubType(NetworkHelper.getNetworkType().getType());
			netSnap.setName(NetworkHelper
					.createNetworkInfo(DeviceRuntime.getSignalProvider()).getOperatorName());
		} else {

			// Without the permission the name is "", so no Wi-Fi info is read.
			netSnap.setName(MonitorManager.getPermissionProvider().isWifiBssid() ? readWifiName() : "");

		}

		return netSnap;
	}

	/**
	 * Read wifi name.
	 *
	 *
	 * @return the string
	 */
	private static String readWifiName() {

		// Returns "" when there is no Wi-Fi info or no BSSID, so the name is never null from this
		// path.
		WifiInfoSnapshot wInfo = DeviceRuntime.getWifiInfoProvider().getWifiState();
		String bssid = null;
		if (wInfo != null) {
			bssid = wInfo.getBssid();
		}

		return bssid != null ? bssid : "";

	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the network sub-type.
	 *
	 * @param subType the new network sub-type
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the network sub-type.
	 *
	 * @return the network sub-type
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType() {
		return type;
	}
}
