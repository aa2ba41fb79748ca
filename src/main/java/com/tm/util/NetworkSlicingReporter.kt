/*
 * Appends the device's network slicing configuration to an outgoing message body. The signal
 * provider is checked for slicing support and for a current config. Each non-null slice then
 * becomes an "e" entry holding its service type and status, and these entries are grouped under
 * "slices" inside a "networkSlicingConfig" message.
 */
package com.tm.util

import android.annotation.TargetApi
import android.os.Build
import android.telephony.data.NetworkSlicingConfig
import com.tm.message.Message2
import com.lanberio.runtime.DeviceRuntime

/**
 * The slicing API exists only on API 31 and newer, so callers must not use this object on older
 * platforms.
 */
@TargetApi(Build.VERSION_CODES.S)
object NetworkSlicingReporter {

    private fun buildSlicingMessage(config: NetworkSlicingConfig): Message2 {
        val eEntries = Message2()
        // Null entries in the slice list are skipped rather than written as empty entries.
        for (slice in config.sliceInfo.filterNotNull()) {
            eEntries.putMessage("e", Message2().putInt("serviceType", slice.sliceServiceType).putInt("status", slice.status))
        }
        return Message2().putMessage("slices", eEntries)
    }

    fun appendSlicingConfig(body: StringBuilder) {
        val telephonyInfoProvider = DeviceRuntime.getSignalProvider()
        // Nothing is appended unless isSlicingConfigSupported is set and a config exists, so
        // networkSlicingSupported is only ever written as true.
        if (telephonyInfoProvider.isSlicingConfigSupported) {
            val networkSlicingConfig = telephonyInfoProvider.networkSlicingConfig
            if (networkSlicingConfig != null) {
                body.append(Message2().putMessage("networkSlicingConfig", buildSlicingMessage(networkSlicingConfig).putBoolean("networkSlicingSupported", telephonyInfoProvider.isSlicingConfigSupported)))
            }
        }
    }
}
