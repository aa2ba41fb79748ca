/*
 * Relays call state and, where available, call-disconnect causes to ImsListener listeners by
 * adding legacy PhoneStateListener event types through PhoneStateObserver. onActivate and
 * onDeactivate add and remove the same event types under the same SDK and voice-capability test,
 * so they match only while isVoiceCapable gives the same answer at both calls.
 */
package com.tm.observer

import android.os.Build
import android.telephony.PhoneStateListener
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider

internal class CallStateObserver(telephonyManager: TelephonyInfoProvider) : PhoneStateObserver<ImsListener>(telephonyManager = telephonyManager) {

    override fun onActivate() {
        addEventType(PhoneStateListener.LISTEN_CALL_STATE)
        // Disconnect causes are requested only on Android R and later, and only on voice-capable
        // devices.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && telephonyManager.isVoiceCapable) {
            addEventType(PhoneStateListener.LISTEN_CALL_DISCONNECT_CAUSES)
            addEventType(PhoneStateListener.LISTEN_IMS_CALL_DISCONNECT_CAUSES)
        }
    }

    override fun onDeactivate() {
        removeEventType(PhoneStateListener.LISTEN_CALL_STATE)
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && telephonyManager.isVoiceCapable) {
            removeEventType(PhoneStateListener.LISTEN_CALL_DISCONNECT_CAUSES)
            removeEventType(PhoneStateListener.LISTEN_IMS_CALL_DISCONNECT_CAUSES)
        }
    }

    override fun onCallDisconnectCause(disconnectCause: Int, preciseDisconnectCause: Int) {
        for (listener in listeners) {
            listener.onStateChanged(disconnectCause, preciseDisconnectCause, telephonyManager.dataState)
        }
    }

    override fun onCallStateChanged2(state: Int, phoneNumber: String?) {
        // The incoming phone number, which may be null, is passed on to listeners.
        dispatchCallState(state, phoneNumber)
    }

    private fun dispatchCallState(state: Int, number: String?) {
        for (listener in listeners) {
            listener.onRegistrationChanged(state, number, telephonyManager.dataState)
        }
    }
}
