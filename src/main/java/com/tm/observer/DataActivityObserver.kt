/*
 * Forwards data-activity direction changes from a TelephonyCallback, on Android S and later, to
 * NetworkTypeListener listeners. The callback is registered when ObservableBase sees its first
 * listener and unregistered when the last one leaves, with no permission check.
 */
package com.tm.observer

import android.os.Build
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.TelephonyInfoProvider

@RequiresApi(Build.VERSION_CODES.S)
internal class DataActivityObserver(private val telephonyManager: TelephonyInfoProvider) : ObservableBase<NetworkTypeListener>() {

    private val callback = DataActivityCallback()

    override fun onActivate() {
        telephonyManager.registerTelephonyCallback(callback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    inner class DataActivityCallback : TelephonyCallback(), TelephonyCallback.DataActivityListener {

        override fun onDataActivity(direction: Int) {
            dispatchDataActivity(direction)
        }
    }

    fun dispatchDataActivity(activityType: Int) {
        for (l in listeners) {
            // The direction value is passed on unchanged through onNetworkTypeChanged.
            l.onNetworkTypeChanged(activityType, telephonyManager.dataState)
        }
    }
}
