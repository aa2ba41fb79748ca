package com.tm.qos

import android.telephony.ServiceState
import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.monitoring.SignalSnapshotBuilder
import com.tm.prefs.local.AppPrefs
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.scheduling.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Monitors telephony "service state" transitions and emits QoS tickets to Core.
 *
 * - Clears the tracked state while the telephony provider does not report 5.
 * - Tracks (fromState -> toState) transitions and schedules delayed tickets when needed.
 * - Reports the permission state only when service returns after more than 15 s.
 */
class ServiceStateMonitor(private val mediator: MonitorManager) : ReportSource {
    private val telephony: TelephonyInfoProvider = DeviceRuntime.getSignalProvider()
    /**
     * Set only when service drops from in-service, and read when service returns. Both readings
     * use SystemInfo.getElapsedRealtime(), never getNowMillis().
     */
    private var lastStateChangeTs: Long = 0L

    /** Last observed service state */
    private var lastState: Int = AppPrefs.getLastServiceState()

    /**
     * Replays the current state against the persisted one before registering as a header source.
     */
    init {
        initState(lastState)
        mediator.addHeader(this)
    }

    // -------------------------
    // Public ReportSource wiring
    // -------------------------

    override fun getVersion(): String = "v{2}"

    override fun getTag(): String = "Ser"

    /**
     * Building a report only refreshes service state as a side effect and contributes no text.
     */
    override fun getBuilder(): ReportSource.ReportBuilder = ReportSource.ReportBuilder {
        refreshServiceState()
        null
    }

    // -------------------------
    // Service state handling
    // -------------------------

    /**
     * Handles a service state update.
     */
    fun onServiceStateChanged(serviceState: ServiceState) {
        try {
            // After a reset to -1, no branch below matches, so the next update only seeds
            // lastState and sends nothing.
            if (telephony.getSimStateCode() != 5) {
                lastState = -1
                return
            }

            val state = serviceState.state

            // Pairs not listed, including those from -1, send nothing but still update lastState.
            when {
                // in service -> out of service
                state == ServiceState.STATE_OUT_OF_SERVICE &&
                        lastState == ServiceState.STATE_IN_SERVICE -> {
                    // Only leaving in-service records the loss time, so repeats and
                    // emergency/out-of-service swaps keep the original loss time.
                    lastStateChangeTs = SystemInfo.getElapsedRealtime()
                    sendTicket(TicketType.FULL_SERVICE_LOSS)
                }

                // out of service -> emergency only
                state == ServiceState.STATE_EMERGENCY_ONLY &&
                        lastState == ServiceState.STATE_OUT_OF_SERVICE -> {
                    // Delayed by 10 s, but the ticket carries the time of this transition.
                    scheduleTicket(TicketType.LIMITED_NO_SERVICE)
                }

                // emergency only -> out of service
                state == ServiceState.STATE_OUT_OF_SERVICE &&
                        lastState == ServiceState.STATE_EMERGENCY_ONLY -> {
                    sendTicket(TicketType.FULL_SERVICE_LOSS)
                }

                // in service -> emergency only
                state == ServiceState.STATE_EMERGENCY_ONLY &&
                        lastState == ServiceState.STATE_IN_SERVICE -> {
                    sendTicket(TicketType.LIMITED_NO_SERVICE)
                    lastStateChangeTs = SystemInfo.getElapsedRealtime()
                }

                // emergency only -> emergency only (repeat)
                state == ServiceState.STATE_EMERGENCY_ONLY &&
                        lastState == ServiceState.STATE_EMERGENCY_ONLY -> {
                    sendTicket(TicketType.LIMITED_NO_SERVICE)
                }

                // out of service -> out of service (repeat)
                state == ServiceState.STATE_OUT_OF_SERVICE &&
                        lastState == ServiceState.STATE_OUT_OF_SERVICE -> {
                    sendTicket(TicketType.FULL_SERVICE_LOSS)
                }

                // back to service
                state == ServiceState.STATE_IN_SERVICE &&
                        (lastState == ServiceState.STATE_OUT_OF_SERVICE ||
                                lastState == ServiceState.STATE_EMERGENCY_ONLY) -> {

                    // Only schedule + report permission state after more than 15 s without full service
                    val timeDiff = SystemInfo.getElapsedRealtime() - lastStateChangeTs
                    // A recovery within 15 000 of the recorded loss sends no FULL_SERVICE ticket
                    // and reports no permission state.
                    if (timeDiff > 15_000L) {
                        scheduleTicket(TicketType.FULL_SERVICE)
                        reportPermissionState()
                    }
                }

                else -> Unit
            }

            // Not reached on the early return or on an exception, so lastState keeps its previous
            // value in those cases.
            lastState = state
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    // -------------------------
    // Internal helpers
    // -------------------------

    private fun initState(i: Int) {
        val serviceState = telephony.getServiceState()
        // If the persisted state equals the current one, startup sends nothing.
        if (i != serviceState.state) {
            val state = serviceState.serviceState
            onServiceStateChanged(state)
        }
    }

    private fun refreshServiceState(): StringBuilder? {
        val state = telephony.getServiceState().serviceState
        onServiceStateChanged(state)
        return null
    }

    private fun reportPermissionState() {
        val permissions = MonitorManager.getPermissionProvider()
        // Skipped when no provider is available or it has no loss mode to report.
        if (permissions != null && permissions.hasFsLossMode()) {
            mediator.startLocationTracking(permissions.getFsLossMode())
        }
    }

    companion object {
        /**
         * Ticket types emitted to Core.
         */
        enum class TicketType(val label: String) {
            FULL_SERVICE_LOSS("FSL"),
            LIMITED_NO_SERVICE("LNS"),
            FULL_SERVICE("FS")
        }
    }

    /**
     * Build the ticket message: label { dt: ..., network environment }
     */
    private fun buildMessage(ticketType: TicketType, timestamp: Long): Message2 {
        // Shape: one child message keyed by the ticket label, holding dt plus the network
        // environment fields.
        val message = Message2()
        val label = ticketType.label

        val timeMessage = Message2().putTime("dt", timestamp)
        // The environment snapshot always uses the current time, so a delayed ticket pairs an
        // older dt with a newer environment.
        val snapshotTime = SystemInfo.getNowMillis()
        val environment = SignalSnapshotBuilder.createMessageAt(
            SignalSnapshotBuilder.EnvironmentPhase.INIT,
            snapshotTime
        )

        timeMessage.putAll(environment)
        message.putMessage(label, timeMessage)

        return message
    }

    /**
     * Send ticket immediately with current timestamp.
     */
    private fun sendTicket(ticketType: TicketType) {
        val timestamp = SystemInfo.getNowMillis()
        val message = buildMessage(ticketType, timestamp)
        send(message)
    }

    /**
     * Sends ticket with a previously captured timestamp.
     * Used by delayed scheduler task.
     */
    private fun sendDelayedTicket(ticketType: TicketType, timestamp: Long) {
        val message = buildMessage(ticketType, timestamp)
        send(message)
    }

    /**
     * Schedule ticket generation after 10s.
     *
     * - Timestamp is captured at scheduling time (event time).
     * - Dispatch happens later (delivery time).
     */
    private fun scheduleTicket(ticketType: TicketType) {
        val ts = SystemInfo.getNowMillis()
        // Nothing cancels this task, so it fires even if the state changes again within the 10 s.
        Schedulers.eventScheduler2.scheduleDelayed(10, TimeUnit.SECONDS) {
            sendDelayedTicket(ticketType, ts)
        }
    }

    /**
     * Emit the message to Core under this source's tag.
     */
    private fun send(message: Message2) {
        // Every ticket is appended under the "Ser" tag.
        mediator.appendMetadataTag(getTag(), message.toString())
    }
}
