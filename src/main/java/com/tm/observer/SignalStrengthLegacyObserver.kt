package com.tm.observer

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.signal.rosignal.SignalInfo

/**
 * Signal-strength observer below API 31, through the PhoneStateListener flags; from 31 on the
 * factory builds SignalStrengthObserver instead.
 */
internal class SignalStrengthLegacyObserver(telephonyManager: TelephonyInfoProvider) :
    PhoneStateObserver<SignalStrengthListener>(telephonyManager) {

    override fun onActivate() {
        addEventType(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onDeactivate() {
        removeEventType(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onSignalStrengthsChanged2(signalStrength: SignalStrength?) {
        val roSignal = SignalInfo.fromSignalStrength(signalStrength)
        for (listener in listeners) {
            listener.onStrengthChanged(roSignal, telephonyManager.dataState)
        }
    }
}
