/*
 * Merges signal-strength and cell events from the observer manager into CellSnapshot objects for
 * RadioListener listeners. Activation subscribes this object to both shared event sources, and
 * deactivation unsubscribes it, following the ObservableBase listener count. On a single-SIM
 * device, one snapshot is built from the event plus current readings. On a multi-SIM device, each
 * entry of allCellInfo becomes its own snapshot. dispatchCellEvent then sends the signal, the
 * cell, or both, according to each snapshot's init source.
 */
package com.tm.observer

import android.os.Build
import android.telephony.CellInfo
import com.network.apis.SystemInfo
import com.tm.cell.CellSnapshot
import com.tm.cell.CellSnapshot2
import com.tm.monitoring.MonitorManager
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.signal.rosignal.SignalInfo
import com.tm.signal.rosignal.SignalManager
import com.tm.util.time.TimeUtils

internal open class CellSignalObserver(val telephonyManager: TelephonyInfoProvider) : ObservableBase<RadioListener>(), SignalStrengthListener, CellListener {

    private val signalEvaluator = SignalManager()

    override fun onStrengthChanged(roSignalStrength: SignalInfo, dataState: Int) {
        // An event whose data state differs from the provider's current data state is discarded.
        if (telephonyManager.dataState != dataState) return
        // On a multi-SIM device, the event payload is ignored. All cell infos are re-read and emitted
        // instead.
        if (telephonyManager.isMultiSim) notifyCellEvent(CellSnapshot.InitSource.SIGNAL_STRENGTH)
        else {
            // The evaluator receives the event's signal and then the current cell-info list before
            // getCurrent is read.
            signalEvaluator.onSignal(roSignalStrength)
            val cellInfoList = telephonyManager.allCellInfo
            signalEvaluator.updateFromCellInfo(cellInfoList)
            val timeStamp = SystemInfo.getNowMillis()
            val signalStrength = signalEvaluator.getCurrent()
            // When no cell info is available, an empty CellSnapshot2 is used so that a snapshot is
            // still sent.
            val cellIdentity = MonitorManager.getCellInfo(telephonyManager) ?: CellSnapshot2()

            val cellSnapshot = CellSnapshot(timeStamp, signalStrength, cellIdentity, CellSnapshot.InitSource.SIGNAL_STRENGTH)
            dispatchCellEvent(cellSnapshot)
        }
    }

    override fun onCellChanged(roCellLocation: CellSnapshot2, dataState: Int) {
        if (telephonyManager.dataState != dataState) return
        if (telephonyManager.isMultiSim) notifyCellEvent(CellSnapshot.InitSource.CELL_LOCATION)
        else {
            val timeStamp = SystemInfo.getNowMillis()
            // A cell-location event carries no signal, so the signal part comes from
            // SignalInfo.getCurrent().
            val signalStrength = SignalInfo.getCurrent()
            val cellSnapshot =
                    CellSnapshot(timeStamp, signalStrength, roCellLocation, CellSnapshot.InitSource.CELL_LOCATION)
            dispatchCellEvent(cellSnapshot)
        }
    }

    override fun onActivate() {
        MonitorManager.getInstance().observerManager.addSignalStrengthListener(this)
        MonitorManager.getInstance().observerManager.addCellListener(this)
    }

    override fun onDeactivate() {
        MonitorManager.getInstance().observerManager.removeSignalStrengthListener(this)
        MonitorManager.getInstance().observerManager.removeCellListener(this)
    }

    private fun notifyCellEvent(initSource: CellSnapshot.InitSource) {
        val cellInfos = telephonyManager.allCellInfo
        emitCellInfos(initSource, cellInfos)
    }

    private fun emitCellInfos(initSource: CellSnapshot.InitSource, cellInfos: List<CellInfo>) {
        var timeStamp = SystemInfo.getNowMillis()
        for (cellInfo in cellInfos) {
            // On API 17 and later, each cell info's own timestamp, passed through
            // TimeUtils.computeDeltaFromNow, replaces the value read before the loop. On older
            // devices, all snapshots share that first reading.
            if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                timeStamp = TimeUtils.computeDeltaFromNow(cellInfo.timeStamp)
            }

            val cellSnapshot = CellSnapshot(timeStamp, cellInfo, initSource)
            dispatchCellEvent(cellSnapshot)
        }
    }

    private fun dispatchCellEvent(cellSnapshot: CellSnapshot) {
        for (listener in listeners) {
            // The two checks are independent, so a snapshot for which both return true triggers
            // both onSignal and onCell.
            if (cellSnapshot.isInitializedFrom(CellSnapshot.InitSource.SIGNAL_STRENGTH)) {
                listener.onSignal(cellSnapshot.signalStrength, telephonyManager.dataState)
            }
            if (cellSnapshot.isInitializedFrom(CellSnapshot.InitSource.CELL_LOCATION)) {
                listener.onCell(cellSnapshot.cellLocation, telephonyManager.dataState)
            }
        }
    }

}
