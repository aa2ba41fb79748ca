/*
 * Feeds the registered cell from TelephonyCallback cell-info updates to CellSignalObserver's
 * listeners, on Android S and later. Registration needs location access. Without it, the observer
 * adds itself to the observer manager's pending set, and onEnabled removes it from that set and
 * tries again. onActivate first runs the parent's activation, which subscribes to the shared
 * signal and cell events, and then registers the cell-info callback.
 */
package com.tm.observer

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.cell.CellSnapshot2
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.TelephonyInfoProvider

@RequiresApi(Build.VERSION_CODES.S)
@SuppressLint("MissingPermission")
internal class CellInfoObserver(telephonyManager: TelephonyInfoProvider) : CellSignalObserver(telephonyManager), StateListener {

    private val callback = CellInfoCallback()

    override fun onEnabled() {
        MonitorManager.getInstance().observerManager.removePending(this)
        registerCallback()
    }

    override fun onActivate() {
        super.onActivate()
        registerCallback()
    }

    override fun onDeactivate() {
        MonitorManager.getInstance().observerManager.removePending(this)
        telephonyManager.unregisterTelephonyCallback(callback)
        super.onDeactivate()
    }

    private fun registerCallback() {
        if (MonitorManager.getPermissionChecker().hasLocationAccess()) telephonyManager.registerTelephonyCallback(callback)
        else MonitorManager.getInstance().observerManager.addPending(this)
    }

    fun onCellInfoChanged3(allCellInfo: List<CellInfo>) {
        // Only the first cell marked as registered is used. When no cell is registered, null is
        // passed to CellSnapshot2.fromCellInfo.
        val cellInfo = allCellInfo.firstOrNull { it.isRegistered }
        val cellLocation = CellSnapshot2.fromCellInfo(cellInfo)

        for (l in listeners) l.onCell(cellLocation, telephonyManager.dataState)
    }

    inner class CellInfoCallback : TelephonyCallback(), TelephonyCallback.CellInfoListener {
        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>) {
            onCellInfoChanged3(cellInfo)
        }
    }
}
