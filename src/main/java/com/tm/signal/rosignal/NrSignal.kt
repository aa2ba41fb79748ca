/*
 * Holds one 5G NR signal reading on top of SignalInfo, built either from a legacy SignalStrength
 * or from a CellSignalStrengthNr. Here dbm, not signalLevel, drives both isUnavailable() and
 * getLevel(). signalLevel holds the platform level and is written under "level". buildMessage
 * writes the description and every NR measurement, adding the CSI CQI table index only when it is
 * non-negative.
 */
package com.tm.signal.rosignal

import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellSignalStrengthNr
import android.telephony.SignalStrength
import com.network.android.NetworkTypeInfo
import com.network.apis.NetworkHelper
import com.tm.message.Message2
import com.tm.util.runIfMinSdk

@TargetApi(Build.VERSION_CODES.Q)
public class NrSignal private constructor(networkTypeRO: NetworkTypeInfo, description: String) :
	SignalInfo(networkTypeRO, description) {
	private var asuLevel: Int = 99
	private var dbm: Int = 99
	private var csiRsrp = 0
	private var csiRsrq = 0
	private var csiSinr = 0
	private var ssRsrp = 0
	private var ssRsrq = 0
	private var ssSinr = 0
	private var signalLevel: Int = 0
	private var csiCqiTableIdx: Int = -1

	override fun isUnavailable(): Boolean =
		dbm == 99

	override fun getLevel(): Int =
		dbm

	@Suppress("DEPRECATION")
	public constructor(strength: SignalStrength?, networkTypeRO: NetworkTypeInfo) : this(
		networkTypeRO, strength?.toString() ?: ""
	) {
		// Only dbm is set on this path. asu keeps 99, the CSI and SS values and signalLevel keep
		// 0, and all of these are still written by buildMessage.
		if (strength != null) dbm = strength.gsmSignalStrength
	}

	public constructor(cellStrengthNr: CellSignalStrengthNr?) : this(
		NetworkHelper.getNetworkType(), cellStrengthNr?.toString() ?: ""
	) {
		if (cellStrengthNr != null) {
			asuLevel = cellStrengthNr.asuLevel
			// Values are copied unchanged with no sentinel mapping. Whatever the platform reports,
			// including Int.MAX_VALUE, goes straight into the message.
			dbm = cellStrengthNr.dbm
			csiRsrp = cellStrengthNr.csiRsrp
			csiRsrq = cellStrengthNr.csiRsrq
			csiSinr = cellStrengthNr.csiSinr
			ssRsrp = cellStrengthNr.ssRsrp
			ssRsrq = cellStrengthNr.ssRsrq
			ssSinr = cellStrengthNr.ssSinr
			signalLevel = cellStrengthNr.level
			// Defaults to -1 through the fallback, which buildMessage treats as absent.
			csiCqiTableIdx =
				runIfMinSdk(Build.VERSION_CODES.S, -1) { cellStrengthNr.csiCqiTableIndex }
		}
	}

	override fun buildMessage(): Message2 {
		val result = super.buildMessage()
		// putString returns the message, which allows the chain. All nine measurements are written
		// unconditionally.
		result.putString(SignalType.NR.key, toString())
			.putInt("asu", asuLevel)
			.putInt("dbm", dbm)
			.putInt("csiRsrp", csiRsrp)
			.putInt("csiRsrq", csiRsrq)
			.putInt("csiSinr", csiSinr)
			.putInt("ssRsrp", ssRsrp)
			.putInt("ssRsrq", ssRsrq)
			.putInt("ssSinr", ssSinr)
			.putInt("level", signalLevel)
		if (csiCqiTableIdx > -1) {
			result.putInt("csiCqiTableIdx", csiCqiTableIdx)
		}
		return result
	}
}
