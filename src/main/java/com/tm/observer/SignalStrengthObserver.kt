/*
 * Delivers signal strength updates on API 31 and above through a TelephonyCallback rather than the
 * inherited PhoneStateListener mask. onActivate and onDeactivate register and unregister that one
 * callback with the provider. Each update is converted once into SignalInfo and passed, together
 * with the provider's data state, to every registered listener.
 */
package com.tm.observer

import android.os.Build
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.SignalStrengthsListener
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.signal.rosignal.SignalInfo

@RequiresApi(api = Build.VERSION_CODES.S)
class SignalStrengthObserver(telephonyManager: TelephonyInfoProvider) : PhoneStateObserver<SignalStrengthListener>(telephonyManager) {

    /**
     * Built once per observer, so the instance that is unregistered is the same one that was
     * registered.
     */
    private val callback: SignalStrengthCallback = SignalStrengthCallback()

    override fun onActivate() {
        telephonyManager.registerTelephonyCallback(callback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    fun dispatchSignalStrength(signalStrength: SignalStrength) {
        val roSignal = SignalInfo.fromSignalStrength(signalStrength)
        getListeners().forEach { listener -> listener.onStrengthChanged(roSignal, telephonyManager.dataState) }
    }

    inner class SignalStrengthCallback() : TelephonyCallback(), SignalStrengthsListener {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            dispatchSignalStrength(signalStrength)
        }
    }
}
