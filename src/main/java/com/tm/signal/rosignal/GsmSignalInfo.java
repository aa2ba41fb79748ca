package com.tm.signal.rosignal;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;

import com.network.android.NetworkTypeInfo;
import com.network.apis.NetworkHelper;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.signal.SignalStrengthParser;

/**
 * Signal information for GSM networks.
 * <p>
 * Reports ASU level, dBm and, where available, the timing advance.
 */
class GsmSignalInfo extends SignalInfo {

	/** ASU signal level (99=unknown). */
	private int asuLevel;

	/** Signal strength in dBm (99=unknown). */
	private int dbm;

	/** Timing advance (-1=unknown). */
	private int timingAdvance = -1;

	/**
	 * 99 marks both values as unknown until a source fills them. The timing advance stays at -1.
	 */
	private GsmSignalInfo(NetworkTypeInfo networkTypeInfo, String description) {
		super(networkTypeInfo, description);

		asuLevel = 99;
		dbm = 99;
	}

	/**
	 * Reads the timing advance if the API level supports it.
	 *
	 * @param crr CellSignalStrengthGsm
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void readTimingAdvance(CellSignalStrengthGsm crr) {
		// getTimingAdvance exists from API 26. Below that, the timing advance stays -1.
		if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.O) {
			timingAdvance = crr.getTimingAdvance();
		}
	}

	/**
	 * Converts ASU (Arbitrary Strength Unit) to dBm.
	 * <p>
	 * Conversion: dBm = -113 + 2 * ASU. Falls back to parsing the
	 * string representation if the result is out of range.
	 *
	 * @param sig SignalStrength object
	 * @return the calculated dBm value
	 */
	private int calculateDbm(SignalStrength sig) {
		int local = 99;
		// ASU -1 and 99 mean unknown and leave 99. For example, ASU 20 gives -113 + 40 = -73 dBm.
		if (sig.getGsmSignalStrength() != -1 && sig.getGsmSignalStrength() != 99) {
			local = -113 + 2 * sig.getGsmSignalStrength();
		}

		// A 99 result (no ASU) also lands here, as does ASU 0, which gives -113. Both fall back to
		// parsing the string with bounds -40 and -113.
		if (local >= -1 // value >= -1
				|| local <= -113) { // invalid, try parsing the string
			local = SignalStrengthParser.parseBoundedInt(sig.toString(), -40, -113);
		}

		return local;
	}

	@Override
	Message2 buildMessage() {
		var m = super.buildMessage();
		// The message carries the ASU, not the dBm returned by getLevel.
		m.putInt(SignalType.GSM.getKey(), this.asuLevel);

		// The timing advance is only sent when known.
		if (timingAdvance > -1) {
			m.putInt("ta", this.timingAdvance);
		}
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
	 * Constructs GsmSignalInfo from native CellSignalStrengthGsm.
	 * <p>
	 * Package-private - use {@link SignalInfo#fromCellInfo(CellInfo)} to construct.
	 *
	 * @param crr CellSignalStrengthGsm from CellInfoGsm.getCellSignalStrength()
	 * @see android.telephony.CellSignalStrengthGsm
	 */
	GsmSignalInfo(CellSignalStrengthGsm crr) {
		this(NetworkHelper.getNetworkType(), crr != null ? crr.toString() : "");

		if (crr != null) {
			asuLevel = crr.getAsuLevel();
			// Taken as reported by the platform, without the range check used on the
			// SignalStrength path.
			dbm = crr.getDbm();
			readTimingAdvance(crr);
		}
	}

	/**
	 * Constructs GsmSignalInfo from SignalStrength and NetworkTypeInfo.
	 * <p>
	 * Used when native CellSignalStrength is unavailable.
	 *
	 * @param strength the signal strength
	 * @param info the network type info
	 */
	GsmSignalInfo(SignalStrength strength, NetworkTypeInfo info) {
		this(info, strength != null ? strength.toString() : "");

		if (strength != null) {
			asuLevel = strength.getGsmSignalStrength();
			dbm = calculateDbm(strength);
		}
	}
}
