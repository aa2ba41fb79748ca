/*
 * Turns a per-subscription service-state transition into a short ticket and appends it as a
 * metadata tag through MonitorManager. onServiceStateChanged classifies the previous and current
 * state codes with TicketType.resolve, shouldReport filters the result, and buildMessage wraps the
 * time, subscription and a signal snapshot under the ticket's code. The caller supplies lastTime,
 * an elapsed-realtime value used only to throttle FULL_SERVICE tickets.
 */
package com.tm.qos.service

import androidx.annotation.VisibleForTesting
import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.monitoring.ReportSource.ReportBuilder
import com.tm.monitoring.SignalSnapshotBuilder
import com.tm.qos.ServiceStateSnapshot

class ServiceStateTickets : ReportSource {
    init {
        MonitorManager.getInstance().addHeader(this)
    }

    private fun buildMessage(
        ticketType: TicketType,
        subscriptionId: Int,
        timestamp: Long
    ): Message2 {
        // The outer message holds one entry keyed by the ticket code; the signal snapshot is taken
        // at the current wall-clock time, not at timestamp.
        return Message2()
            .putMessage(
                ticketType.code,
                Message2()
                    .putTime("dt", timestamp)
                    .putInt("subId", subscriptionId)
                    .putAll(
                        SignalSnapshotBuilder.createMessageAt(SignalSnapshotBuilder.EnvironmentPhase.INIT, SystemInfo.getNowMillis())
                    )
            )
    }

    private fun sendMessage(message: Message2) {
        MonitorManager.getInstance().appendMetadataTag(tag, message.toString())
    }

    fun onServiceStateChanged(
        timestamp: Long,
        subscriptionId: Int,
        currentServiceState: ServiceStateSnapshot,
        lastKnownServiceState: ServiceStateSnapshot,
        lastTime: Long
    ) {
        val ticketType = TicketType.resolve(lastKnownServiceState.state, currentServiceState.state)

        if (shouldReport(ticketType, lastTime)) {
            val message = buildMessage(
                ticketType,
                subscriptionId,
                timestamp
            )
            sendMessage(message)
        }
    }

    @VisibleForTesting
    fun shouldReport(ticketType: TicketType, lastTime: Long): Boolean {
        // UNKNOWN is never reported and the other non-FULL_SERVICE types always are. FULL_SERVICE
        // needs at least 15000 ms since lastTime: with lastTime 100000 and elapsed 110000 the gap
        // is 10000 and nothing is sent, while at 115000 it is sent.
        return if (ticketType != TicketType.UNKNOWN) {
            if (ticketType == TicketType.FULL_SERVICE) {
                (SystemInfo.getElapsedRealtime() - lastTime) >= 15000L
            } else true
        } else {
            false
        }
    }

    override fun getVersion(): String = "v{1}"

    override fun getTag(): String = "ServiceStateTickets"

    /**
     * The builder yields null, so this source's output leaves only through sendMessage.
     */
    override fun getBuilder(): ReportBuilder = ReportBuilder { null }

    enum class TicketType(val code: String) {
        FULL_SERVICE_LOSS("FSL"),
        LIMITED_NO_SERVICE("LNS"),
        FULL_SERVICE("FS"),
        UNKNOWN("UNKNOWN");

        companion object TicketTypeResolver {
            fun resolve(previous: Int, current: Int): TicketType {
                // Current 1 gives FULL_SERVICE_LOSS and current 2 gives LIMITED_NO_SERVICE for a
                // previous of 0, 1 or 2; current 0 gives FULL_SERVICE only after 1 or 2; every
                // other pair, such as previous 0 and current 0, gives UNKNOWN.
                return if ((current == 1 && previous == 0) ||
                        (current == 1 && previous == 2) || (current == 1 && previous == 1)
                ) {
                    FULL_SERVICE_LOSS
                } else if ((current == 2 && previous == 1) ||
                        (current == 2 && previous == 0) || (current == 2 && previous == 2)
                ) {
                    LIMITED_NO_SERVICE
                } else if (current == 0 && (previous == 1 || previous == 2)) {
                    FULL_SERVICE
                } else {
                    UNKNOWN
                }
            }
        }
    }

    companion object
}
