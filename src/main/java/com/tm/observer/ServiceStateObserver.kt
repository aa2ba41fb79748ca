/*
 * On Android S and later, registers a service-state TelephonyCallback while active and unregisters
 * it on deactivation. Each new ServiceState is wrapped in a ServiceStateSnapshot and delivered
 * with the current data state to every QosListener2.
 */
package com.tm.observer

import android.os.Build
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.qos.ServiceStateSnapshot

@RequiresApi(Build.VERSION_CODES.S)
internal class ServiceStateObserver(
    telephonyManager: TelephonyInfoProvider
) : PhoneStateObserver<QosListener2>(telephonyManager) {

    /**
     * Kept in a field so onDeactivate unregisters the same instance that onActivate registered; a
     * new instance would not match the registered one.
     */
    private val serviceStateCallback = ServiceStateCallback()

    override fun onActivate() {
        telephonyManager.registerTelephonyCallback(
            serviceStateCallback
        )
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(
            serviceStateCallback
        )
    }

    fun notifyServiceState(serviceState: ServiceState) {
        // One snapshot is built per change and the same object is handed to all listeners.
        val snapshot = ServiceStateSnapshot(serviceState)
        listeners.forEach {
            it.onQosChanged(snapshot, telephonyManager.dataState)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    inner class ServiceStateCallback : TelephonyCallback(),
        TelephonyCallback.ServiceStateListener {
        override fun onServiceStateChanged(serviceState: ServiceState) {
            notifyServiceState(serviceState)
        }
    }
}
