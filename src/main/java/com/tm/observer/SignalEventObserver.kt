/*
 * Passes data-connection state changes, together with the radio access technology, to
 * SignalChangeListener listeners. The LISTEN_DATA_CONNECTION_STATE event type is added on
 * activation and removed on deactivation, with no permission or SDK check.
 */
package com.tm.observer

import android.telephony.PhoneStateListener
import com.tm.runtime.interfaces.TelephonyInfoProvider

internal open class SignalEventObserver(telephonyManager: TelephonyInfoProvider) :
        PhoneStateObserver<SignalChangeListener>(telephonyManager) {

    override fun onActivate() {
        addEventType(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
    }

    override fun onDeactivate() {
        removeEventType(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
    }

    override fun onDataConnectionStateChangedWithRat(state: Int, rat: Int) {
        dispatchEvent(state, rat)
    }

    private fun dispatchEvent(state: Int, rat: Int) {
        for (listener in listeners) {
            // The state and the technology are passed on unchanged.
            listener.onDataConnectionStateChanged(state, rat, telephonyManager.dataState)
        }
    }
}
