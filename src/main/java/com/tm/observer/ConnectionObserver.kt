package com.tm.observer

import android.os.Build
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.TelephonyInfoProvider

/**
 * Data-connection state observer from API 31, through a TelephonyCallback; below 31 the factory
 * builds SignalEventObserver instead.
 */
@RequiresApi(Build.VERSION_CODES.S)
internal class ConnectionObserver(telephonyManager: TelephonyInfoProvider) :
    PhoneStateObserver<SignalChangeListener>(telephonyManager) {

    private val callback = DataConnectionCallback()

    override fun onActivate() {
        telephonyManager.registerTelephonyCallback(callback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    fun dispatchEvent(state: Int, rat: Int) {
        for (listener in listeners) {
            listener.onDataConnectionStateChanged(state, rat, telephonyManager.dataState)
        }
    }

    inner class DataConnectionCallback : TelephonyCallback(),
        TelephonyCallback.DataConnectionStateListener {
        override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
            dispatchEvent(state, networkType)
        }
    }
}
