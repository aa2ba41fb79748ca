package com.tm.signal.rosignal;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.SignalStrength;

import com.network.android.NetworkTypeInfo;
import com.network.apis.NetworkHelper;
import com.tm.message.Message2;

/**
 * Signal information for TD-SCDMA networks.
 * <p>
 * Targets API 29+.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class TdscdmaSignalInfo extends SignalInfo {

	/** ASU signal level. */
	private int asuLevel;

	/** Signal strength in dBm. */
	private int dbm;

	/** Received Signal Code Power in dBm. */
	private int rscp;

	/** Signal level. */
	private int signalLevel;

	private TdscdmaSignalInfo(NetworkTypeInfo networkTypeInfo, String description) {
		super(networkTypeInfo, description);
		// dBm and ASU start as unknown (99). rscp and signalLevel stay 0 unless a native strength
		// is given.
		dbm = 99;
		asuLevel = 99;
	}

	@Override
	Message2 buildMessage() {
		var m = super.buildMessage();

		// The TD-SCDMA key carries the whole description string rather than a number.
		m.putString(SignalType.TDSCDMA.getKey(), toString());
		// The RSCP is written under the key spelled "rcsp"; renaming it changes the message field.
		m.putInt("asu", this.asuLevel)
				.putInt("dbm", this.dbm)
				.putInt("rcsp", this.rscp)
				.putInt("level", this.signalLevel);

		return m;
	}

	@Override
	public int getLevel() {
		return dbm;
	}

	@Override
	public boolean isUnavailable() {
		return dbm == 99;
	}

	/**
	 * Constructs TdscdmaSignalInfo from native CellSignalStrengthTdscdma.
	 * <p>
	 * Package-private - use {@link SignalInfo#fromCellInfo(CellInfo)} to construct.
	 *
	 * @param tdscdma TdscdmaCellSignalStrength
	 */
	TdscdmaSignalInfo(CellSignalStrengthTdscdma tdscdma) {
		this(NetworkHelper.getNetworkType(), tdscdma != null ? tdscdma.toString() : "");

		if (tdscdma != null) {
			asuLevel = tdscdma.getAsuLevel();
			dbm = tdscdma.getDbm();
			rscp = tdscdma.getRscp();
			signalLevel = tdscdma.getLevel();
		}
	}

	/**
	 * Constructs TdscdmaSignalInfo from SignalStrength and NetworkTypeInfo.
	 * <p>
	 * Used when native CellSignalStrength is unavailable.
	 *
	 * @param strength the signal strength
	 * @param info the network type info
	 */
	TdscdmaSignalInfo(SignalStrength strength, NetworkTypeInfo info) {
		this(info, strength != null ? strength.toString() : "");

		if (strength != null) {
			// Only the ASU is filled here. The dBm stays 99, so this instance reports unavailable.
			asuLevel = strength.getGsmSignalStrength();
		}
	}
}
