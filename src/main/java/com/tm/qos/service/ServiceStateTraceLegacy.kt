/*
 * Supplies service-state records below SDK 30 by pairing each snapshot with the last cell identity
 * seen for its subscription. onCell keeps a per-subscription cell cache, createRecord reads it,
 * and storeRecord waits five seconds before recordWithCellIdentity refreshes the cell from the
 * cache and hands the record to addRecord.
 */
package com.tm.qos.service

import com.network.apis.SystemInfo
import com.tm.cell.CellSnapshot2
import com.tm.cell.rocellidentity.CellIdentity2
import com.tm.monitoring.MonitorManager
import com.tm.observer.RadioListener
import com.tm.qos.ServiceStateSnapshot
import com.tm.scheduling.Schedulers
import com.tm.signal.rosignal.SignalInfo
import java.util.concurrent.TimeUnit

class ServiceStateTraceLegacy : ServiceStateTrace(), RadioListener {
    private var cellIdentities: MutableMap<Int, CellIdentity2> = LinkedHashMap<Int, CellIdentity2>()

    init {
        val observerManager = MonitorManager.getInstance().observerManager
        observerManager.addSignalListener(this)
        observerManager.addQosListener(this)
    }

    /**
     * Returns an empty identity for a subscription with no onCell update yet.
     */
    private fun getCellIdentity(subscriptionId: Int): CellIdentity2 {
        var cellIdentity: CellIdentity2? = CellIdentity2.empty()
        if (cellIdentities.containsKey(subscriptionId)) {
            cellIdentity = cellIdentities[subscriptionId]
        }
        return cellIdentity!!
    }

    override fun onCell(roCellLocation: CellSnapshot2, subscriptionId: Int) {
        val cellIdentity = CellIdentity2.fromCellSnapshot(roCellLocation)
        cellIdentities[subscriptionId] = cellIdentity
    }

    /**
     * Signal updates are not used.
     */
    override fun onSignal(roSignalStrength: SignalInfo, subscriptionId: Int) {
    }

    override fun createRecord(
        serviceState: ServiceStateSnapshot,
        subscriptionId: Int
    ): TraceRecord {
        val cellIdentity = getCellIdentity(subscriptionId)
        return TraceRecord(
            SystemInfo.getNowMillis(),
            subscriptionId, serviceState, cellIdentity
        )
    }

    override fun storeRecord(record: TraceRecord) {
        // The delay lets a cell change that arrives shortly after the service-state change replace
        // the identity captured at creation; the record keeps its creation timestamp.
        Schedulers.eventScheduler2.scheduleDelayed(
            5L,
            TimeUnit.SECONDS,
            Runnable { this.recordWithCellIdentity(record) })
    }

    fun recordWithCellIdentity(record: TraceRecord) {
        val cellIdentity = getCellIdentity(record.subscriptionId)
        if (cellIdentity != record.cellIdentity) {
            record.cellIdentity = cellIdentity
        }
        addRecord(record)
    }
}
