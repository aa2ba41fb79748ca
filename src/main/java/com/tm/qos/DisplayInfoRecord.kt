/*
 * Holds one telephony display info reading, made of a network type and an override type plus a
 * timestamp, and writes it into a Message2 as ts, networkType and overridingNetworkType.
 * fromDisplayInfo builds a record from a TelephonyDisplayInfo on API R and above. Equality and
 * hashing use all three fields.
 */
package com.tm.qos

import android.os.Build
import android.telephony.TelephonyDisplayInfo
import androidx.annotation.RequiresApi
import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * Both types default to -1 when they are not given.
 */
class DisplayInfoRecord(
    private val timestamp: Long = SystemInfo.getNowMillis(),
    private val networkType: Int = -1,
    private val overridingNetworkType: Int = -1
) : MessageListener {
    override fun handleMessage(message: Message2) {
        message.putTime("ts", timestamp)
            .putInt("networkType", networkType)
            .putInt("overridingNetworkType", overridingNetworkType)
    }

    /**
     * A record that differs only in timestamp is unequal, so repeated readings of the same types
     * stay distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DisplayInfoRecord) return false

        if (timestamp != other.timestamp) return false
        if (networkType != other.networkType) return false
        if (overridingNetworkType != other.overridingNetworkType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + networkType
        result = 31 * result + overridingNetworkType
        return result
    }

    override fun toString(): String {
        return "NPTelephonyDisplayInfo(ts=$timestamp, networkType=$networkType, overridingNetworkType=$overridingNetworkType)"
    }

    companion object {
        @RequiresApi(Build.VERSION_CODES.R)
        fun fromDisplayInfo(displayInfo: TelephonyDisplayInfo) = DisplayInfoRecord(
            networkType = displayInfo.networkType,
            overridingNetworkType = displayInfo.overrideNetworkType
        )
    }
}
