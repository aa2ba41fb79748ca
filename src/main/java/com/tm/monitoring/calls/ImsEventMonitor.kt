/*
 * Gathers IMS state for a message. The settings are read from the registration provider each time
 * handleMessage runs. Disconnect causes are added by callers, while registration and capability
 * events are collected by callbacks that register() installs. All three event lists accumulate
 * until clearEvents. unregister only detaches the callbacks and leaves the collected events in
 * place.
 */
package com.tm.monitoring.calls

import android.os.Build
import android.telephony.ims.ImsReasonInfo
import androidx.annotation.RequiresApi
import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.monitoring.calls.ims.ImsCapabilityEvents
import com.tm.monitoring.calls.ims.ImsDisconnectEvent
import com.tm.monitoring.calls.ims.ImsRegistrationEvents
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.ImsRegistrationProvider
import com.tm.scheduling.DirectExecutor

@RequiresApi(Build.VERSION_CODES.R)
class ImsEventMonitor : MessageListener {

    /**
     * Guards register and unregister, so repeated calls neither install the callbacks twice nor
     * detach them twice.
     */
    private var registered: Boolean = false

    private val disconnectEvents = ArrayList<ImsDisconnectEvent>()

    private val voWifiSettings: ImsRegistrationProvider = DeviceRuntime.getImsRegistrationProvider()

    private val registrationEvents = ImsRegistrationEvents()
    private val capabilityEvents = ImsCapabilityEvents()

    override fun handleMessage(message: Message2) {
        // The version field is fixed at 2. The settings are read live at call time, so they
        // reflect the moment the message is written, not the moment events occurred.
        message.putInt("v", 2)
                .putInt("voWifiModeSet", voWifiSettings.voWiFiModeSetting)
                .putBoolean("vtSet", voWifiSettings.isVtSettingEnabled)
                .putBoolean("advCallSet", voWifiSettings.isAdvancedCallingSettingEnabled)
                .putBoolean("tty", voWifiSettings.isTtyOverVolteEnabled)
                .putBoolean("voWifiEnabled", voWifiSettings.isVoWiFiSettingEnabled)
                .putBoolean("voWifiRoamingEnabled", voWifiSettings.isVoWiFiRoamingSettingEnabled)
                .putBoolean("crossSimCalling", voWifiSettings.isCrossSimCallingEnabled)

        // Each event list is written only when non-empty, with every entry under the element name
        // "event".
        if (disconnectEvents.isNotEmpty()) {
            message.putElements("disconCauses", "event", disconnectEvents)
        }

        if (registrationEvents.events.isNotEmpty()) {
            message.putElements("regEvents", "event", registrationEvents.events)
        }

        if (capabilityEvents.events.isNotEmpty()) {
            message.putElements("capStates", "event", capabilityEvents.events)
        }
    }

    fun clearEvents() {
        capabilityEvents.clear()
        registrationEvents.clear()
        disconnectEvents.clear()
    }

    /**
     * A cause equal to one already stored, by ImsDisconnectEvent's equality, is dropped.
     */
    fun addDisconnectCause(timestampMs: Long, reasonInfo: ImsReasonInfo, preciseReason: Int) {
        val event = ImsDisconnectEvent(timestampMs, reasonInfo, preciseReason)
        if (!disconnectEvents.contains(event)) {
            disconnectEvents.add(event)
        }
    }

    fun register() {
        if (!registered) {
            registered = true
            // The callbacks run through a DirectExecutor, with a fresh instance for each callback.
            voWifiSettings.registerCapabilityCallback(DirectExecutor(), capabilityEvents)
            voWifiSettings.registerRegistrationCallback(DirectExecutor(), registrationEvents)
        }
    }

    fun unregister() {
        if (registered) {
            registered = false
            voWifiSettings.unregisterCapabilityCallback(capabilityEvents)
            voWifiSettings.unregisterRegistrationCallback(registrationEvents)
        }
    }
}
