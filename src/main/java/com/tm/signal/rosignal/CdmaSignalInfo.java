package com.tm.signal.rosignal;

import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import com.network.android.NetworkTypeInfo;
import com.network.apis.NetworkHelper;
import com.tm.message.Message2;

import java.util.Collections;

/**
 * Signal information for CDMA networks.
 * <p>
 * CDMA signals report both CDMA and EVDO (1x EV-DO) metrics. The level
 * reported depends on the active radio technology.
 */
class CdmaSignalInfo extends SignalInfo {

	/** CDMA dBm signal strength. */
	private int cdmaDbm = -1;

	/** CDMA Ec/Io. */
	private int cdmaEcio = -1;

	/** EVDO dBm signal strength. */
	private int evdoDbm = -1;

	/** EVDO Ec/Io. */
	private int evdoEcio = -1;

	/** EVDO SNR. */
	private int evdoSnr = -1;

	/**
	 * With this constructor alone, all metrics keep their -1 defaults.
	 */
	private CdmaSignalInfo(NetworkTypeInfo networkTypeInfo, String description) {
		super(networkTypeInfo, description);
	}

	@Override
	Message2 buildMessage() {
		var m = super.buildMessage();
		// [cdma dBm, evdo dBm]
		m.putList(SignalType.CDMA.getKey(), Collections.singletonList(new int[] {this.cdmaDbm, this.evdoDbm}));

		m.putInt("cdmaecio", this.cdmaEcio)
				.putInt("evdocio", this.evdoEcio)
				.putInt("evdosnr", this.evdoSnr);

		return m;
	}

	/**
	 * Returns the effective signal level based on the active radio technology.
	 * <p>
	 * Uses EVDO level if on an EV-DO cell, otherwise uses plain CDMA level.
	 *
	 * @return the signal level in dBm
	 */
	@Override
	public int getLevel() {
		var t = getNetworkState().getTechnology();

		// The active technology selects which dBm is reported. Any other technology yields 99,
		// even if the fields hold values.
		switch (t) {
			case RTT:
			case CDMA:
				return cdmaDbm;

			case EVDO_0:
			case EVDO_A:
			case EVDO_B:
				return evdoDbm;

			default:
				break;
		}

		return 99;
	}

	/**
	 * Returns true if the signal level is unavailable (99).
	 */
	@Override
	public boolean isUnavailable() {
		// A null source leaves the dBm at -1 rather than 99, so that case does not count as
		// unavailable.
		return getLevel() == 99;
	}

	/**
	 * Constructs CdmaSignalInfo from native CellSignalStrengthCdma.
	 * <p>
	 * Package-private - use {@link SignalInfo#fromCellInfo(CellInfo)} to construct.
	 *
	 * @param crr CdmaCellSignalStrength
	 */
	CdmaSignalInfo(CellSignalStrengthCdma crr) {
		// The network type is read at construction, not taken from the cell.
		this(NetworkHelper.getNetworkType(), crr != null ? crr.toString() : "");

		if (crr != null) {
			evdoDbm = crr.getEvdoDbm();
			evdoEcio = crr.getEvdoEcio();
			evdoSnr = crr.getEvdoSnr();
			cdmaDbm = crr.getCdmaDbm();
			cdmaEcio = crr.getCdmaEcio();
		}
	}

	/**
	 * Constructs CdmaSignalInfo from SignalStrength and NetworkTypeInfo.
	 * <p>
	 * Used when native CellSignalStrength is unavailable.
	 *
	 * @param strength the signal strength
	 * @param info the network type info
	 */
	CdmaSignalInfo(SignalStrength strength, NetworkTypeInfo info) {
		this(info, strength != null ? strength.toString() : "");

		if (strength != null) {
			cdmaDbm = strength.getCdmaDbm();
			cdmaEcio = strength.getCdmaEcio();
			evdoDbm = strength.getEvdoDbm();
			evdoEcio = strength.getEvdoEcio();
			evdoSnr = strength.getEvdoSnr();
		}
	}
}
