/*
 * Relays legacy PhoneStateListener cell-location events to CellListener listeners as CellSnapshot2
 * values. Listening needs location access. When access is missing, the observer is put in the
 * observer manager's pending set, and onEnabled takes it out and adds the LISTEN_CELL_LOCATION
 * event type. onDeactivate clears both the pending entry and the event type.
 */
package com.tm.observer

import android.annotation.SuppressLint
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import com.network.apis.NetworkHelper
import com.tm.cell.CellSnapshot2
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.TelephonyInfoProvider

@SuppressLint("MissingPermission")
class CellLocationPollObserver(telephonyManager: TelephonyInfoProvider) : PhoneStateObserver<CellListener>(telephonyManager), StateListener {

    override fun onEnabled() {
        MonitorManager.getInstance().observerManager.removePending(this)
        registerListening()
    }

    override fun onActivate() {
        registerListening()
    }

    override fun onDeactivate() {
        MonitorManager.getInstance().observerManager.removePending(this)
        removeEventType(PhoneStateListener.LISTEN_CELL_LOCATION)
    }

    /**
     * The location may be null. It is passed unchanged to CellSnapshot2.fromCellLocation together
     * with freshly read network info.
     */
    override fun onCellLocationChanged2(location: CellLocation?) {
        val networkInfo = NetworkHelper.createNetworkInfo(telephonyManager)
        val roCellLocation = CellSnapshot2.fromCellLocation(location, networkInfo)
        dispatchCellLocation(roCellLocation)
    }

    private fun dispatchCellLocation(cellLocation: CellSnapshot2) {
        for (listener in listeners) {
            listener.onCellChanged(cellLocation, telephonyManager.dataState)
        }
    }

    private fun registerListening() {
        if (MonitorManager.getPermissionChecker().hasLocationAccess()) addEventType(PhoneStateListener.LISTEN_CELL_LOCATION)
        else MonitorManager.getInstance().observerManager.addPending(this)
    }
}
