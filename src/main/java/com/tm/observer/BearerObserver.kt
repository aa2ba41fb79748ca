package com.tm.observer

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import com.tm.qos.ServiceStateSnapshot
import com.tm.runtime.interfaces.TelephonyInfoProvider

/**
 * Service-state observer below API 31, through the PhoneStateListener flags; from 31 on the
 * factory builds ServiceStateObserver instead.
 */
internal class BearerObserver(telephonyManager: TelephonyInfoProvider) :
    PhoneStateObserver<QosListener2>(telephonyManager) {

    override fun onActivate() {
        addEventType(PhoneStateListener.LISTEN_SERVICE_STATE)
    }

    override fun onDeactivate() {
        removeEventType(PhoneStateListener.LISTEN_SERVICE_STATE)
    }

    override fun onServiceStateChanged2(serviceState: ServiceState?) {
        if (serviceState == null) return
        val snapshot = ServiceStateSnapshot(serviceState)
        for (listener in listeners) {
            listener.onQosChanged(snapshot, telephonyManager.dataState)
        }
    }
}
