/*
 * Lists bonded Bluetooth devices whose names look like smartwatches. When the Bluetooth permission
 * check passes, each bonded device name is lowercased and matched in full against a fixed pattern.
 * The result holds message listeners that write their name into a message.
 */
package com.tm.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import androidx.annotation.VisibleForTesting
import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.monitoring.MonitorManager
import java.util.Locale

class SmartWatchFinder {

    @SuppressLint("MissingPermission")
    fun findBondedSmartWatches(): List<BondedDevice> {
        val devices = arrayListOf<BondedDevice>()
        if (MonitorManager.getPermissionChecker().hasBluetooth()) {
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.run {
                takeIf { it.isNotEmpty() }?.forEach {
                    // Devices with a null name are skipped.
                    if (it.name?.let { deviceName -> isSmartWatchName(deviceName) } == true) {
                        val smartWatch = BondedSmartWatchDevice()
                        // Each match builds an equal data-class instance named smartWatch, so the
                        // list holds at most one entry.
                        if (!devices.contains(smartWatch)) {
                            devices.add(smartWatch)
                        }
                    }
                }
            }
        }
        return devices
    }

    @VisibleForTesting
    fun isSmartWatchName(deviceName: String) = deviceName.lowercase(Locale.getDefault())
            .matches(watchNamePattern)

    abstract class BondedDevice : MessageListener {
        abstract val name: String
        override fun handleMessage(message: Message2) {
            message.putString("name", name)
        }
    }

    data class BondedSmartWatchDevice(override val name: String = "smartWatch") :
            SmartWatchFinder.BondedDevice()

    private val watchNamePattern =
            Regex("am(azfit|bit)|f(enix|o(rerunner|ssil sport))|g(alaxy fit|ear (fit|s|2|3))|h(onor band|uawei band)|mi (band|smart)|p(ebble|olar (a|m))|q (explorist|marshal|venture)|watch")
}
