/*
 * Records one handover seen during a call: time, roaming flag, cell snapshot, signal info, and
 * operator, network type and service domains. handleMessage writes these into a message. The
 * secondary constructor derives the last three from the cell snapshot, so they stay consistent
 * with it. equals and hashCode compare all seven fields, and CallRecord.addHandover relies on that
 * equality to skip repeated handovers.
 */
package com.tm.monitoring.calls

import com.tm.cell.CellSnapshot
import com.tm.cell.CellSnapshot2
import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.signal.rosignal.SignalInfo
import com.tm.util.time.TimeUtils

class CallHandover(private val timestampMs: Long,
                   private val roaming: Boolean,
                   private val cellLocation: CellSnapshot2?,
                   private val signalStrength: SignalInfo?,
                   private val networkOperator: String,
                   private val cellNetworkType: Int,
                   private val serviceTypes: Set<CellSnapshot.ServiceDomain>
) : MessageListener {

    /**
     * With a null cellLocation the derived fields fall back to an empty operator, network type -1
     * and an empty service set, so the "st" field is later skipped.
     */
    constructor(tsAbsoluteMs : Long, isRoaming: Boolean, cellLocation: CellSnapshot2?, signalStrength: SignalInfo?) : this(
            timestampMs = tsAbsoluteMs,
            roaming = isRoaming,
            cellLocation = cellLocation,
            signalStrength = signalStrength,
            networkOperator = cellLocation?.device?.plmn ?: "",
            cellNetworkType = cellLocation?.networkTypeId ?: -1,
            serviceTypes = cellLocation?.cellTypes ?: emptySet())

    override fun handleMessage(message: Message2) {
        // The "i" field is positional, joined with "|" in a fixed order: formatted time, operator,
        // roaming, cell snapshot, network type; reordering the list changes what each position
        // means to the reader.
        message.putDelimited(
                "i",
                "|",
                listOf(
                        TimeUtils.formatTimeWithOffset(timestampMs),
                        networkOperator,
                        roaming,
                        cellLocation,
                        cellNetworkType))
        // Signal fields are added only when a SignalInfo exists. "sigop" comes from the signal's
        // own device info, so it can differ from networkOperator, which comes from the cell
        // snapshot.
        signalStrength?.let {
            message.putString("sigop", it.deviceInfo.plmn)
            message.putAll(it.toMessage())
        }

        // Omitted when empty; otherwise one value per service domain, joined with "#".
        if (serviceTypes.isNotEmpty()) {
            message.putDelimited("st", "#", serviceTypes.map { it.value })
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallHandover) return false

        if (timestampMs != other.timestampMs) return false
        if (roaming != other.roaming) return false
        if (cellLocation != other.cellLocation) return false
        if (signalStrength != other.signalStrength) return false
        if (networkOperator != other.networkOperator) return false
        if (cellNetworkType != other.cellNetworkType) return false
        if (serviceTypes != other.serviceTypes) return false

        return true
    }

    /**
     * Null snapshot or signal contributes 0, matching equals, where two nulls compare equal.
     */
    override fun hashCode(): Int {
        var result = timestampMs.hashCode()
        result = 31 * result + (if (roaming) 1 else 0)
        result = 31 * result + (cellLocation?.hashCode() ?: 0)
        result = 31 * result + (signalStrength?.hashCode() ?: 0)
        result = 31 * result + networkOperator.hashCode()
        result = 31 * result + cellNetworkType
        result = 31 * result + serviceTypes.hashCode()
        return result
    }

    override fun toString(): String {
        return "CallHandover(tsAbsoluteMs=$timestampMs, isRoaming=$roaming, cellLocation=$cellLocation, signalStrength=$signalStrength, networkOperator=$networkOperator, cellNetworkType=$cellNetworkType, serviceTypes=$serviceTypes)"
    }
}
