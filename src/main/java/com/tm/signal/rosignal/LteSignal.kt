/*
 * Holds one LTE signal reading, taken either from a legacy SignalStrength or from a
 * CellSignalStrengthLte, on top of the SignalInfo base. buildMessage extends the base message with
 * the description string and any LTE extras. A signalLevel of 99 marks the reading as unavailable,
 * and -1 marks an absent timing advance or CQI table index.
 */
package com.tm.signal.rosignal

import android.os.Build
import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength
import com.network.android.NetworkTypeInfo
import com.network.apis.NetworkHelper
import com.tm.message.Message2
import com.tm.signal.SignalStrengthParser
import com.tm.util.runIfMinSdk

public class LteSignal private constructor(networkTypeRO: NetworkTypeInfo, description: String) :
	SignalInfo(networkTypeRO, description) {
	private var timingAdvance: Int = -1
	private var cqiTableIndex: Int = -1
	private var signalLevel: Int = 99

	override fun isUnavailable(): Boolean =
		signalLevel == 99

	override fun getLevel(): Int =
		signalLevel

	@Suppress("DEPRECATION")
	public constructor(strength: SignalStrength?, networkTypeRO: NetworkTypeInfo) : this(
		networkTypeRO, strength?.toString() ?: ""
	) {
		// With a null strength the level stays 99, so isUnavailable() reports true.
		if (strength != null) this.signalLevel = SignalStrengthParser.parseSignalStrength(strength)
	}

	public constructor(cellStrengthLte: CellSignalStrengthLte?) : this(
		NetworkHelper.getNetworkType(), cellStrengthLte?.toString() ?: ""
	) {
		if (cellStrengthLte != null) {
			signalLevel = SignalStrengthParser.parseLteRsrp(cellStrengthLte)
			// Int.MAX_VALUE is the platform's unavailable value. Mapping it to -1 lets
			// buildMessage's "> -1" test leave the key out.
			timingAdvance = cellStrengthLte.timingAdvance.takeIf { it != Int.MAX_VALUE } ?: -1
			// The -1 fallback and the MAX_VALUE filter both end at -1, so either way the key is
			// omitted from the message.
			cqiTableIndex =
				runIfMinSdk(Build.VERSION_CODES.S, -1) { cellStrengthLte.cqiTableIndex }
					.takeIf { it != Int.MAX_VALUE } ?: -1
		}
	}

	override fun buildMessage(): Message2 {
		val result = super.buildMessage()
		result.putString(SignalType.LTE.key, toString())
		// Only non-negative values are written. For example, a timing advance of 0 is kept, while
		// -1 is dropped.
		if (timingAdvance > -1) {
			result.putInt("ta", timingAdvance)
		}
		if (cqiTableIndex > -1) {
			result.putInt("cqiTableIdx", cqiTableIndex)
		}
		return result
	}
}
