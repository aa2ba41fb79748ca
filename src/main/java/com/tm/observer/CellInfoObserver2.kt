/*
 * Listens for data-activity changes through the phone-state mechanism of its base class. Each
 * reported activity value is passed, with the provider's current data state, to every registered
 * NetworkTypeListener; activating adds the event type and deactivating removes it.
 */
package com.tm.observer

import android.telephony.PhoneStateListener
import com.tm.runtime.interfaces.TelephonyInfoProvider

internal class CellInfoObserver2(
    telephonyManager: TelephonyInfoProvider
) : PhoneStateObserver<NetworkTypeListener>(
    telephonyManager
) {

    override fun onActivate() {
        addEventType(PhoneStateListener.LISTEN_DATA_ACTIVITY)
    }

    override fun onDeactivate() {
        removeEventType(PhoneStateListener.LISTEN_DATA_ACTIVITY)
    }

    override fun onDataActivity2(dataActivity: Int) {
        super.onDataActivity2(dataActivity)
        notifyCellUpdate(dataActivity)
    }

    /**
     * The data-activity code goes into the first argument of onNetworkTypeChanged, and dataState
     * is read again for each listener.
     */
    private fun notifyCellUpdate(type: Int) {
        listeners.forEach {
            it.onNetworkTypeChanged(type, telephonyManager.dataState)
        }
    }
}
