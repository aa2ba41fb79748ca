/*
 * Supplies service-state records on SDK 30 and above, taking the cell identity from the snapshot's
 * network registration entries and adding each record to the trace at once.
 */
package com.tm.qos.service

import android.annotation.TargetApi
import android.telephony.NetworkRegistrationInfo
import com.network.apis.SystemInfo
import com.tm.cell.rocellidentity.CellIdentity2
import com.tm.monitoring.MonitorManager
import com.tm.qos.ServiceStateSnapshot

@TargetApi(30)
class ServiceStateTraceApi30 : ServiceStateTrace() {
    init {
        MonitorManager.getInstance().observerManager.addQosListener(this)
    }

    override fun createRecord(
        serviceState: ServiceStateSnapshot,
        subscriptionId: Int
    ): TraceRecord {
        var cellIdentity: CellIdentity2 = CellIdentity2.empty()
        // When several entries are registered the last one wins; with none the identity stays
        // empty.
        for (networkRegistrationInfo: NetworkRegistrationInfo in serviceState.serviceState.getNetworkRegistrationInfoList()) {
            if (networkRegistrationInfo.isRegistered) {
                cellIdentity =
                    CellIdentity2.fromCellIdentity(networkRegistrationInfo.getCellIdentity())
            }
        }
        // The timestamp is the creation time in wall-clock milliseconds.
        return TraceRecord(
            SystemInfo.getNowMillis(),
            subscriptionId,
            serviceState,
            cellIdentity
        )
    }

    override fun storeRecord(record: TraceRecord) {
        addRecord(record)
    }
}
