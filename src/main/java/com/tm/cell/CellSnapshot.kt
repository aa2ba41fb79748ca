/*
 * Holds a cell location and a signal strength taken at one timestamp, and records which InitSource
 * produced them. It is built either from a platform CellInfo or from a pair the caller already
 * has. Both constructors pass the location's device to the signal. Two snapshots of the same
 * location count as equal when their timestamps lie within 1000 of each other.
 */
package com.tm.cell

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import com.tm.cell.rocellidentity.CellIdentity2
import com.lanberio.runtime.DeviceRuntime
import com.tm.signal.rosignal.SignalInfo
import com.tm.util.time.TimeUtils

class CellSnapshot {
    /**
     * Stays -1 unless the snapshot is built from a CellInfo on SDK 28 or above.
     */
    private var connectionStatus: Int = -1
    private val timestamp: Long
    val cellLocation: CellSnapshot2
    val signalStrength: SignalInfo
    private val initSource: InitSource

    constructor(timestamp: Long, cellInfo: CellInfo, initType: InitSource) {
        this.timestamp = timestamp
        CellIdentity2.fromCellInfo(cellInfo)
        cellLocation = CellSnapshot2.fromCellInfo(cellInfo)
        signalStrength = SignalInfo.fromCellInfo(cellInfo)
        initSource = initType
        signalStrength.setDeviceInfo(cellLocation.device)
        updateConnectionStatus(cellInfo)
    }

    /**
     * Built this way, connectionStatus stays -1.
     */
    constructor(timestamp: Long, signalStrength: SignalInfo, cellLocation: CellSnapshot2, initType: InitSource) {
        this.timestamp = timestamp
        CellIdentity2.empty()
        this.cellLocation = cellLocation
        this.signalStrength = signalStrength
        initSource = initType
        signalStrength.setDeviceInfo(cellLocation.device)
    }

    @SuppressLint("WrongConstant")
    @TargetApi(28)
    private fun updateConnectionStatus(info: CellInfo) {
        if (DeviceRuntime.getSdkVersion() >= 28) {
            connectionStatus = info.cellConnectionStatus
        }
    }

    fun isInitializedFrom(initType: InitSource): Boolean {
        return this.initSource == initType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val other1 = other as CellSnapshot
        // E.g. timestamps 5000 and 5900 with equal locations are equal, while 5000 and 6001 are
        // not.
        return if (Math.abs(timestamp - other1.timestamp) > 1000L) {
            false
        } else cellLocation == other1.cellLocation
    }

    override fun hashCode(): Int {
        // Only cellLocation is hashed, because equal snapshots may differ in timestamp by up to
        // 1000 but always share a location.
        return cellLocation.hashCode()
    }

    override fun toString(): String {
        val builder = StringBuilder(1024)
        builder.append("Time stamp: ").append(TimeUtils.formatTimestamp(timestamp))
        builder.append(" ROCellLocation: ").append(cellLocation.toString())
        builder.append(" ROSignalStrength: ").append(signalStrength.toString())
        builder.append(" ConnectionStatus: ").append(connectionStatus)
        return builder.toString()
    }

    enum class ServiceDomain(val value: Int) {
        VOICE(0),
        DATA(1),
        UNKNOWN(3),
        NOT_IN_SERVICE(4);
    }

    enum class InitSource(value: Int) {
        CELL_INFO(0),
        CELL_LOCATION(1),
        SIGNAL_STRENGTH(2),
    }

    companion object {
        @JvmStatic
        fun isNrCell(cellInfo: CellInfo): Boolean {
            // The SDK check runs first, so the type test is reached only on SDK 29 or above.
            return DeviceRuntime.isAtLeastSdk(29) && cellInfo is CellInfoNr
        }

        @JvmStatic
        fun isTdscdmaCell(cellInfo: CellInfo): Boolean {
            return DeviceRuntime.isAtLeastSdk(29) && cellInfo is CellInfoTdscdma
        }
    }
}
