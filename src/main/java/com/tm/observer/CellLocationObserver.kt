/*
 * Turns TelephonyCallback cell-location updates into CellSnapshot2 values and hands them to
 * CellListener listeners, on Android S and later. Because it extends ObservableBase, the callback
 * is registered when the first listener arrives and unregistered when the last one leaves or clear
 * runs. Without location access, registration is deferred: the observer joins the observer
 * manager's pending set, and onEnabled removes it from there and retries.
 */
package com.tm.observer

import android.os.Build
import android.telephony.CellLocation
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.network.apis.NetworkHelper
import com.tm.cell.CellSnapshot2
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.TelephonyInfoProvider

@RequiresApi(Build.VERSION_CODES.S)
internal class CellLocationObserver(private val telephonyManager: TelephonyInfoProvider) : ObservableBase<CellListener>(), StateListener {

    private val callback = CellLocationCallback()

    override fun onEnabled() {
        MonitorManager.getInstance().observerManager.removePending(this)
        registerCallback()
    }

    override fun onActivate() {
        registerCallback()
    }

    override fun onDeactivate() {
        MonitorManager.getInstance().observerManager.removePending(this)
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    private fun registerCallback() {
        if (MonitorManager.getPermissionChecker().hasLocationAccess()) telephonyManager.registerTelephonyCallback(callback)
        else MonitorManager.getInstance().observerManager.addPending(this)
    }

    fun dispatchCellLocation(cellLocation: CellLocation) {
        // Network info is read from the provider at dispatch time and combined with the location
        // into one snapshot, which all listeners share.
        val networkInfo = NetworkHelper.createNetworkInfo(telephonyManager)
        val roCellLocation = CellSnapshot2.fromCellLocation(cellLocation, networkInfo)
        for (l in listeners) {
            l.onCellChanged(roCellLocation, telephonyManager.dataState)
        }
    }

    inner class CellLocationCallback : TelephonyCallback(), TelephonyCallback.CellLocationListener {
        override fun onCellLocationChanged(cellLocation: CellLocation) {
            dispatchCellLocation(cellLocation)
        }
    }
}
