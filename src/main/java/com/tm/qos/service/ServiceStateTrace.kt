/*
 * Buffers service-state records per subscription, drops near-repeats, and periodically reports and
 * stores them, while forwarding each accepted transition to a ServiceStateTickets instance.
 * Snapshots arrive through onQosChanged, which asks the subclass to createRecord and storeRecord;
 * the subclass then calls addRecord, which runs the repeat check and then processRecord to update
 * the per-subscription state and time maps. A repeating four-minute task and buildReport both
 * drain the buffer through flushRecords, which sends the drained list as a metadata tag and to
 * file storage.
 */
package com.tm.qos.service

import androidx.annotation.VisibleForTesting
import com.network.apis.SystemInfo
import com.tm.cell.rocellidentity.CellIdentity2
import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.monitoring.ReportSource.ReportBuilder
import com.tm.observer.QosListener2
import com.tm.qos.ServiceStateSnapshot
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.scheduling.Schedulers
import java.util.concurrent.TimeUnit

abstract class ServiceStateTrace : QosListener2, ReportSource, ReportBuilder {
    /**
     * Pending records since the last flush; also the only history isDuplicate compares against.
     */
    private val records: MutableList<TraceRecord> = ArrayList()
    private val ticketLogger: ServiceStateTickets = ServiceStateTickets()
    /**
     * Last accepted snapshot per subscription, read as the previous state for ticket
     * classification.
     */
    private val serviceStates: MutableMap<Int, ServiceStateSnapshot> = LinkedHashMap()
    /**
     * Elapsed-realtime of the latest move from state 0 to state 1 or 2, per subscription; it feeds
     * the FULL_SERVICE throttle.
     */
    private val serviceStateTimes: MutableMap<Int, Long> = LinkedHashMap()

    open class RecordBase(
        open val timestamp: Long,
        open val subscriptionId: Int,
        private val serviceStatus: Int,
        val cellType: Int,
        private val dataState: Int,
        private val roamingState: Int
    ) {
        val category: Int
            get() = this.dataState

        val payload: Int get() = this.roamingState

        val builder: Int get() = this.serviceStatus
    }

    /**
     * The base class receives the state code plus the cell's mcc, mnc and network type, which come
     * back out through builder, cellType, category and payload; the overriding properties keep
     * timestamp and subscriptionId on this class.
     */
    class TraceRecord(
        timestamp: Long,
        subscriptionId: Int, serviceState: ServiceStateSnapshot, cellIdentity: CellIdentity2
    ) : RecordBase(
        timestamp,
        subscriptionId,
        serviceState.state,
        cellIdentity.mcc,
        cellIdentity.mnc,
        cellIdentity.networkType.type
    ),
        MessageListener {
        override val timestamp: Long = timestamp
        override val subscriptionId: Int = subscriptionId
        val serviceState: ServiceStateSnapshot = serviceState
        var cellIdentity: CellIdentity2 = cellIdentity
            set(value) {
                field = value
            }

        override fun handleMessage(message: Message2) {
            message
                .putTime("ts", this.timestamp)
                .putElement("ss", this.serviceState)
                .putElement("ci", this.cellIdentity)
                .putInt("subId", this.subscriptionId)
        }

        /**
         * Equality uses the full snapshot and cell equals, unlike isDuplicate, which compares
         * selected snapshot fields and tolerates a timestamp gap.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is TraceRecord) return false

            if (this.timestamp != other.timestamp) return false
            if (this.subscriptionId != other.subscriptionId) return false

            if (this.serviceState != other.serviceState) return false
            if (this.cellIdentity != other.cellIdentity) return false

            return true
        }

        override fun hashCode(): Int {
            var result = this.timestamp.hashCode()
            result = 31 * result + this.subscriptionId
            result = 31 * result + this.serviceState.hashCode()
            result = 31 * result + this.cellIdentity.hashCode()
            return result
        }

        override fun toString(): String {
            return "Record(ts=${this.timestamp}, subscriptionId=${this.subscriptionId}, serviceState=$serviceState, cellIdentity=$cellIdentity)"
        }
    }

    init {
        MonitorManager.getInstance().addHeader(this)
        // This runs in the base constructor, so the flush task is scheduled before subclass init
        // blocks register their listeners.
        Schedulers.eventScheduler2
            .scheduleRepeating(4, TimeUnit.MINUTES, Runnable { this.flushRecords() })
    }

    private fun buildMessage(records: ArrayList<TraceRecord>): Message2 {
        return Message2().putElements("records", "record", records)
    }

    private fun processRecord(record: TraceRecord) {
        // The previous snapshot must be read before cacheServiceState overwrites it, or resolve
        // would see identical states; likewise lastTime is read before recordServiceLossTime can
        // replace it, so the throttle measures from the earlier loss.
        val lastServiceState = getServiceState(record.subscriptionId)

        this.cacheServiceState(record)
        val lastTime = getServiceStateTime(record.subscriptionId)

        recordServiceLossTime(
            record.subscriptionId,
            record.serviceState.state,
            lastServiceState.state
        )

        ticketLogger.onServiceStateChanged(
            record.timestamp,
            record.subscriptionId,
            record.serviceState,
            lastServiceState,
            lastTime
        )
    }

    private fun sendRecords(records: ArrayList<TraceRecord>) {
        val dataSource = MonitorManager.getFileStorage()
        dataSource?.let {
            // Nothing is stored when file storage is null; deleteOldServiceStates(40) runs before
            // each batch is saved.
            it.deleteOldServiceStates(40)
            it.saveNetworkServiceStates(ArrayList<RecordBase>(records))
        }
    }

    private fun reportRecords(records: ArrayList<TraceRecord>) {
        val message = buildMessage(records)
        MonitorManager.getInstance().appendMetadataTag(tag, message.toString())
    }

    private fun cacheServiceState(record: TraceRecord) {
        serviceStates[record.subscriptionId] = record.serviceState
    }

    private fun flushRecords() {
        if (records.isNotEmpty()) {
            // Reporting works on the copy, and the shared buffer is emptied before either send.
            val recordsCopy = ArrayList(records)
            records.clear()
            reportRecords(recordsCopy)
            sendRecords(recordsCopy)
        }
    }

    override fun buildReport(): StringBuilder {
        // The report text is built from the buffer before flushRecords empties it, and
        // reportCurrentState then adds fresh records that wait for a later flush.
        val tMsgs = ArrayList(records)
        val message = buildMessage(tMsgs)
        flushRecords()
        reportCurrentState()
        return StringBuilder(message.toString())
    }

    @VisibleForTesting
    fun getServiceState(subscriptionId: Int): ServiceStateSnapshot {
        // Falls back to ServiceStateSnapshot.createDefault when the subscription has no accepted
        // record yet.
        return if (serviceStates.containsKey(subscriptionId)) {
            serviceStates[subscriptionId]!!
        } else {
            ServiceStateSnapshot.createDefault()
        }
    }

    abstract fun createRecord(
        serviceState: ServiceStateSnapshot,
        subscriptionId: Int
    ): TraceRecord

    abstract fun storeRecord(record: TraceRecord)

    @VisibleForTesting
    fun recordServiceLossTime(subscriptionId: Int, state: Int, lastState: Int) {
        // Only transitions out of state 0 stamp the time; any other transition keeps the earlier
        // value.
        if ((state == 1 && lastState == 0) ||
            (state == 2 && lastState == 0)
        ) {
            serviceStateTimes[subscriptionId] = SystemInfo.getElapsedRealtime()
        }
    }

    fun addRecord(record: TraceRecord) {
        // isDuplicate returns true for a new record, so only records without an equivalent
        // buffered neighbour are kept and processed.
        if (isDuplicate(record)) {
            records.add(record)
            this.processRecord(record)
        }
    }

    fun cellIdentitiesEqual(cellIdentity1: CellIdentity2, cellIdentity2: CellIdentity2): Boolean {
        return cellIdentity1.equals(cellIdentity2)
    }

    fun serviceStatesEqual(
        serviceState1: ServiceStateSnapshot,
        serviceState2: ServiceStateSnapshot
    ): Boolean {
        // Field-by-field comparison; snapshot fields outside this list do not stop two records
        // from counting as equivalent.
        return serviceState1.state == serviceState2.state &&
                serviceState1.hasServiceState() == serviceState2.hasServiceState() &&
                serviceState1.operatorCode == serviceState2.operatorCode &&
                serviceState1.operatorName == serviceState2.operatorName &&
                serviceState1.isManualSelection == serviceState2.isManualSelection &&
                serviceState1.isRoaming == serviceState2.isRoaming &&
                serviceState1.nrState == serviceState2.nrState
    }

    @VisibleForTesting
    fun getServiceStateTime(subscriptionId: Int): Long {
        return if (serviceStateTimes.containsKey(subscriptionId)) {
            serviceStateTimes[subscriptionId]!!
        } else {
            // With no recorded loss the current elapsed time is returned, so the gap seen by
            // shouldReport is about zero and a FULL_SERVICE ticket is withheld.
            SystemInfo.getElapsedRealtime()
        }
    }

    fun clear() {
        records.clear()
    }

    override fun onQosChanged(serviceState: ServiceStateSnapshot, subscriptionId: Int) {
        storeRecord(createRecord(serviceState, subscriptionId))
    }

    // Returns true if no equivalent record for the same subscription lies within 120 s of this one.
    @VisibleForTesting
    fun isDuplicate(record: TraceRecord): Boolean {
        // Example: same subscription, snapshot and cell at 0 ms and 100000 ms gives false for the
        // second, while at 130000 ms it is accepted. Records already flushed are not compared.
        for (recordMsg in records) {
            if (recordMsg.subscriptionId == record.subscriptionId &&
                serviceStatesEqual(
                    recordMsg.serviceState,
                    record.serviceState
                ) &&
                cellIdentitiesEqual(
                    recordMsg.cellIdentity,
                    record.cellIdentity
                ) &&
                Math.abs(recordMsg.timestamp - record.timestamp) <= 120000L
            ) {
                return false
            }
        }
        return true
    }

    /* Reports the current service state of each available provider.
     */
    fun reportCurrentState() {
        val locationProviderStatic = DeviceRuntime.getSignalProvider()
        // On multi-SIM devices the data and voice providers are each reported; both pass the
        // provider's dataState as the subscription argument.
        if (locationProviderStatic.isMultiSim) {
            val sp: TelephonyInfoProvider = DeviceRuntime.getSignalProviderForData()
            onQosChanged(sp.serviceState, sp.dataState)
            val ro = DeviceRuntime.getSignalProviderForVoice()
            onQosChanged(ro.serviceState, ro.dataState)
        } else {
            onQosChanged(locationProviderStatic.serviceState, locationProviderStatic.dataState)
        }
    }

    override fun getVersion(): String = "v{1}"

    override fun getTag(): String = "ServiceStateTrace"

    override fun getBuilder(): ReportBuilder = this

    companion object {
        @JvmStatic
        fun create(): ServiceStateTrace {
            // SDK 30 and above takes the cell from network registration info; lower levels use the
            // cell listener subclass.
            return if (DeviceRuntime.getSdkVersion() >= 30) {
                ServiceStateTraceApi30()
            } else {
                ServiceStateTraceLegacy()
            }
        }
    }
}
