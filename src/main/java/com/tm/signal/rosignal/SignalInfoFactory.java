package com.tm.signal.rosignal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import androidx.annotation.Nullable;

import com.network.android.NetworkTypeInfo;
import com.network.android.NetworkTypes.NetworkType;
import com.network.apis.NetworkHelper;
import com.tm.cell.CellSnapshot;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;

import java.util.List;

/**
 * Factory for creating SignalInfo instances for different network types.
 * <p>
 * Extracts signal metrics from various telephony APIs based on network
 * generation and provides unknown/fallback instances when data unavailable.
 */
class SignalInfoFactory {

	/**
	 * Returns a SignalInfo without signal data for the current network type.
	 *
	 * @return a SignalInfo for the current device state
	 */
	static SignalInfo createUnknown() {
		// Reads the network type at call time. The result always reports level 99 and unavailable.
		return createEmpty(NetworkHelper.getNetworkType());
	}

	/**
	 * Constructs a SignalInfo from a CellInfo object.
	 * <p>
	 * Extracts signal metrics based on the specific cell type
	 * (LTE, NR, WCDMA, GSM, TDSCDMA, CDMA).
	 *
	 * @param cellInfo the cell info to process
	 * @return a SignalInfo (without signal data if info is null)
	 */
	static SignalInfo fromCellInfo(CellInfo cellInfo) {
		SignalInfo signal = null;

		if (cellInfo != null) {
			// The concrete CellInfo subclasses are tested first. NR and TD-SCDMA are recognised
			// through CellSnapshot before fromNr and fromTdscdma cast.
			if (cellInfo instanceof CellInfoGsm) {
				signal = new GsmSignalInfo(((CellInfoGsm) cellInfo).getCellSignalStrength());

			} else if (cellInfo instanceof CellInfoWcdma) {
				signal = new WcdmaSignalInfo(((CellInfoWcdma) cellInfo).getCellSignalStrength());

			} else if (cellInfo instanceof CellInfoLte) {
				signal = new LteSignal(((CellInfoLte) cellInfo).getCellSignalStrength());

			} else if (cellInfo instanceof CellInfoCdma) {
				signal = new CdmaSignalInfo(((CellInfoCdma) cellInfo).getCellSignalStrength());

			} else if (CellSnapshot.isNrCell(cellInfo)) {
				signal = fromNr(cellInfo);
			} else if (CellSnapshot.isTdscdmaCell(cellInfo)) {
				signal = fromTdscdma(cellInfo);
			} else {
				// Unrecognised cell types become a fallback with level 99 that keeps the cell's
				// toString as description.
				signal = createGeneric(NetworkHelper.getNetworkType(), cellInfo);
			}

		} else {
			signal = createEmpty(NetworkHelper.getNetworkType());
		}

		return signal;
	}

	/**
	 * Constructs a SignalInfo from a SignalStrength object.
	 * <p>
	 * Uses the current network type to interpret the signal strength.
	 *
	 * @param strength the signal strength (may be null)
	 * @return a SignalInfo representing the signal
	 */
	static SignalInfo fromSignalStrength(@Nullable SignalStrength strength) {
		var n = NetworkHelper.getNetworkType();

		SignalInfo signal;
		// On API 29+ per-RAT strengths are tried first. A null result falls back to the legacy
		// getters; that happens after an exception, for an empty list, or for an unhandled
		// generation.
		if (DeviceRuntime.getSdkVersion() >= 29) {
			signal = fromStrengthApi29(n, strength);
			if (signal == null) {
				signal = fromStrengthByType(n, strength);
			}
		} else {
			signal = fromStrengthByType(n, strength);
		}

		return signal;
	}

	// ========================================================================
	// Private Helpers
	// ========================================================================
	@TargetApi(29)
	@Nullable
	private static SignalInfo fromCellStrengths(SignalStrength strength, Class cls) {
		SignalInfo signal = null;

		try {
			// noinspection unchecked
			List<CellSignalStrength> strengths = strength.getCellSignalStrengths(cls);
			if (strengths != null && !strengths.isEmpty()) {
				var cellStrength = strengths.get(0);
				if (cellStrength instanceof CellSignalStrengthCdma) {
					signal = new CdmaSignalInfo((CellSignalStrengthCdma) cellStrength);
				} else if (cellStrength instanceof CellSignalStrengthGsm) {
					signal = new GsmSignalInfo((CellSignalStrengthGsm) cellStrength);
				} else if (cellStrength instanceof CellSignalStrengthWcdma) {
					signal = new WcdmaSignalInfo((CellSignalStrengthWcdma) cellStrength);
				} else if (cellStrength instanceof CellSignalStrengthTdscdma) {
					signal = new TdscdmaSignalInfo((CellSignalStrengthTdscdma) cellStrength);
				} else if (cellStrength instanceof CellSignalStrengthLte) {
					signal = new LteSignal((CellSignalStrengthLte) cellStrength);
				} else if (cellStrength instanceof CellSignalStrengthNr) {
					signal = new NrSignal((CellSignalStrengthNr) cellStrength);
				}
			}

			// osTimestamp is only set on this path. Instances built by the legacy getters keep -1.
			applyTimestamp(signal, strength);
		} catch (Exception e) {
			// Any failure is reported and turned into null, so fromSignalStrength falls back to
			// the legacy getters.
			MonitorManager.reportException(e);
			return null;
		}

		return signal;
	}

	/**
	 * Creates an empty/fallback SignalInfo when no signal data available.
	 *
	 * @param n the network type information
	 * @return a fallback SignalInfo
	 */
	private static SignalInfo createEmpty(NetworkTypeInfo n) {
		return createFallback(n, null, null);
	}

	/**
	 * Creates a fallback SignalInfo from a generic CellInfo.
	 *
	 * @param n the network type information
	 * @param cellInfo the cell info source
	 * @return a fallback SignalInfo
	 */
	private static SignalInfo createGeneric(NetworkTypeInfo n, CellInfo cellInfo) {
		return createFallback(n, cellInfo, null);
	}

	/**
	 * Internal fallback constructor for unknown/missing signal data.
	 *
	 * @param n network type information
	 * @param cellInfo cell info (may be null)
	 * @param strength signal strength (may be null)
	 * @return a SignalInfo instance representing unknown state
	 */
	private static SignalInfo createFallback(
			NetworkTypeInfo n,
			CellInfo cellInfo,
			SignalStrength strength) {
		var description = cellInfo != null
				? cellInfo.toString()
				: strength != null ? strength.toString() : "";

		// An anonymous subclass, not any of the typed signal classes. It is always unavailable
		// with level 99.
		return new SignalInfo(n, description) {
			@Override
			public int getLevel() {
				return 99;
			}

			@Override
			public boolean isUnavailable() {
				return true;
			}
		};
	}

	/**
	 * Creates a SignalInfo by network generation.
	 *
	 * @param n network type information
	 * @param strength signal strength (may be null)
	 * @return a SignalInfo instance for the network type
	 */
	private static SignalInfo fromStrengthByType(NetworkTypeInfo n, @Nullable SignalStrength strength) {
		if (strength != null) {
			switch (n.getGeneration()) {
				case CLASS_2G:
					// CDMA networks map to CdmaSignalInfo in both 2G and 3G. TD-SCDMA is told
					// apart from WCDMA only by the raw type code.
					if (n.isCdma()) {
						return new CdmaSignalInfo(strength, n);
					} else {
						return new GsmSignalInfo(strength, n);
					}
				case CLASS_3G:
					if (n.isCdma()) {
						return new CdmaSignalInfo(strength, n);
					}
					if (n.getType() == NetworkType.TD_SCDMA.getCode()) {
						return new TdscdmaSignalInfo(strength, n);
					}
					return new WcdmaSignalInfo(strength, n);
				case CLASS_4G:
					return new LteSignal(strength, n);
				case CLASS_5G:
					return new NrSignal(strength, n);
				default:
					// Unknown generations get a fallback that keeps the strength's toString as
					// description.
					break;
			}
			return createGenericFromStrength(n, strength);
		}
		// A null strength yields an empty instance with no description.
		return createEmpty(n);
	}

	/**
	 * Applies SignalStrength timestamp to SignalInfo (API 30+).
	 */
	@SuppressLint("NewApi")
	private static void applyTimestamp(@Nullable SignalInfo signal, @Nullable SignalStrength strength) {
		// getTimestampMillis exists from API 30. The runtime check is why the lint warning is
		// suppressed.
		if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && signal != null && strength != null) {
			signal.setOsTimestamp(strength.getTimestampMillis());
		}
	}

	/**
	 * Creates SignalInfo using API 29+ (public) APIs.
	 * Returns null if API unavailable or no data found.
	 */
	@TargetApi(29)
	@Nullable
	private static SignalInfo fromStrengthApi29(NetworkTypeInfo n, @Nullable SignalStrength strength) {
		// The API check is repeated here so the method is safe to call directly on older devices.
		if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.Q && strength != null) {
			switch (n.getGeneration()) {
				case CLASS_2G:
					if (n.isCdma()) {
						return fromCellStrengths(strength, CellSignalStrengthCdma.class);
					}
					return fromCellStrengths(strength, CellSignalStrengthGsm.class);
				case CLASS_3G:
					if (n.isCdma()) {
						return fromCellStrengths(strength, CellSignalStrengthCdma.class);
					}
					if (n.getType() == NetworkType.TD_SCDMA.getCode()) {
						return fromCellStrengths(strength, CellSignalStrengthTdscdma.class);
					}
					return fromCellStrengths(strength, CellSignalStrengthWcdma.class);
				case CLASS_4G:
					return fromCellStrengths(strength, CellSignalStrengthLte.class);
				case CLASS_5G:
					return fromCellStrengths(strength, CellSignalStrengthNr.class);
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Creates NrSignal from 5G CellInfo.
	 */
	@TargetApi(29)
	private static NrSignal fromNr(CellInfo cellInfo) {
		NrSignal signal;

		var cellInfoNr = (CellInfoNr) cellInfo;
		if (cellInfoNr.getCellSignalStrength() instanceof CellSignalStrengthNr) {
			signal = new NrSignal((CellSignalStrengthNr) cellInfoNr.getCellSignalStrength());
		} else {
			signal = (NrSignal) createUnknown();
		}

		return signal;
	}

	/**
	 * Creates fallback SignalInfo from SignalStrength only.
	 */
	private static SignalInfo createGenericFromStrength(NetworkTypeInfo n, SignalStrength strength) {
		return createFallback(n, null, strength);
	}

	/**
	 * Creates TdscdmaSignalInfo from TD-SCDMA CellInfo (API 29+).
	 */
	@TargetApi(29)
	private static TdscdmaSignalInfo fromTdscdma(CellInfo cellInfo) {
		TdscdmaSignalInfo signal;

		var cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
		if (cellInfoTdscdma.getCellSignalStrength() != null) {
			signal = new TdscdmaSignalInfo(cellInfoTdscdma.getCellSignalStrength());
		} else {
			signal = (TdscdmaSignalInfo) createUnknown();
		}

		return signal;
	}
}
