/*
 * Converts display-info changes from a TelephonyCallback, on Android S and later, into
 * DisplayInfoRecord values for QosListener listeners. The callback is registered on activation
 * only when the phone-state permission is held or the device is voice-capable. Deactivation
 * unregisters it without that check.
 */
package com.tm.observer

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import androidx.annotation.RequiresApi
import com.tm.monitoring.MonitorManager
import com.tm.qos.DisplayInfoRecord
import com.tm.runtime.interfaces.TelephonyInfoProvider

@RequiresApi(Build.VERSION_CODES.S)
internal class DisplayInfoObserver(private val telephonyManager: TelephonyInfoProvider) : ObservableBase<QosListener>() {

    private val callback = DisplayInfoCallback()

    override fun onActivate() {
        if (MonitorManager.getPermissionChecker().hasPhoneState() || telephonyManager.isVoiceCapable) telephonyManager.registerTelephonyCallback(callback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    inner class DisplayInfoCallback : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            dispatchDisplayInfo(telephonyDisplayInfo)

        }
    }

    fun dispatchDisplayInfo(telephonyDisplayInfo: TelephonyDisplayInfo) {
        // The record is built once per event and shared by every listener, whereas the legacy
        // observer builds one per listener.
        val networkInfoEvent = DisplayInfoRecord.fromDisplayInfo(telephonyDisplayInfo)
        for (listener in listeners) listener.onQosChanged(networkInfoEvent, telephonyManager.dataState)
    }
}
