package com.tm.signal.rosignal;

import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import com.network.android.NetworkTypeInfo;
import com.network.apis.NetworkHelper;
import com.tm.message.Message2;
import com.tm.signal.SignalStrengthParser;

/**
 * Signal information for WCDMA/UMTS networks.
 * <p>
 * WCDMA signals report dBm and ASU (Arbitrary Strength Unit).
 */
class WcdmaSignalInfo extends SignalInfo {

	/** ASU signal level (99=unknown). */
	private int asuLevel;

	/** Signal strength in dBm (99=unknown). */
	private int dbm;

	/**
	 * 99 marks both values as unknown until a source fills them.
	 */
	private WcdmaSignalInfo(NetworkTypeInfo networkTypeInfo, String description) {
		super(networkTypeInfo, description);

		dbm = 99;
		asuLevel = 99;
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
		if (sig.getGsmSignalStrength() != -1 && sig.getGsmSignalStrength() != 99) {
			// Same conversion as GSM. For example, ASU 10 gives -113 + 20 = -93 dBm.
			local = -113 + 2 * sig.getGsmSignalStrength();
		}

		// A 99 result (no ASU) and anything at or above -1 or at or below -113 fall back to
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

		// Shares the "sg" key with GSM and carries the ASU, not the dBm.
		m.putInt(SignalType.WCDMA.getKey(), this.asuLevel);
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
	 * Constructs WcdmaSignalInfo from native CellSignalStrengthWcdma.
	 * <p>
	 * Package-private - use {@link SignalInfo#fromCellInfo(CellInfo)} to construct.
	 *
	 * @param wcdma WcdmaCellSignalStrength from CellInfoWcdma.getCellSignalStrength()
	 */
	WcdmaSignalInfo(CellSignalStrengthWcdma wcdma) {
		this(NetworkHelper.getNetworkType(), wcdma != null ? wcdma.toString() : "");

		if (wcdma != null) {
			asuLevel = wcdma.getAsuLevel();
			dbm = wcdma.getDbm();
		}
	}

	/**
	 * Constructs WcdmaSignalInfo from SignalStrength and NetworkTypeInfo.
	 * <p>
	 * Used when native CellSignalStrength is unavailable.
	 *
	 * @param strength the signal strength
	 * @param info the network type info
	 */
	WcdmaSignalInfo(SignalStrength strength, NetworkTypeInfo info) {
		this(info, strength != null ? strength.toString() : "");

		if (strength != null) {
			// WCDMA ASU is read from the GSM getter, which is the legacy field this path relies
			// on.
			asuLevel = strength.getGsmSignalStrength();
			dbm = calculateDbm(strength);
		}
	}
}
