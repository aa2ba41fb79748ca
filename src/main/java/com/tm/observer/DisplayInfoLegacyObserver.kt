/*
 * Turns legacy PhoneStateListener display-info events into DisplayInfoRecord values for
 * QosListener listeners. The LISTEN_DISPLAY_INFO_CHANGED event type is added and removed under the
 * same test: Android R or later, and either the phone-state permission or a voice-capable device.
 */
package com.tm.observer

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyDisplayInfo
import androidx.annotation.RequiresApi
import com.tm.monitoring.MonitorManager
import com.tm.qos.DisplayInfoRecord
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider

internal class DisplayInfoLegacyObserver(telephonyManager: TelephonyInfoProvider) : PhoneStateObserver<QosListener>(telephonyManager) {

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onActivate() {
        // This runtime SDK check accompanies the RequiresApi annotation. Below R, nothing is
        // registered and no display-info events arrive.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && (MonitorManager.getPermissionChecker().hasPhoneState() || telephonyManager.isVoiceCapable)) {
            addEventType(PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onDeactivate() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && (MonitorManager.getPermissionChecker().hasPhoneState() || telephonyManager.isVoiceCapable)) {
            removeEventType(PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onDisplayInfoChanged2(telephonyDisplayInfo: TelephonyDisplayInfo) {
        dispatchDisplayInfo(telephonyDisplayInfo)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun dispatchDisplayInfo(telephonyDisplayInfo: TelephonyDisplayInfo) {
        for (listener in listeners) {
            // A separate DisplayInfoRecord is built for each listener from the same
            // TelephonyDisplayInfo.
            listener.onQosChanged(DisplayInfoRecord.fromDisplayInfo(telephonyDisplayInfo), telephonyManager.dataState)
        }
    }
}
