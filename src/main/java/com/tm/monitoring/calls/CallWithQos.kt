/*
 * Call record that also carries a signal-strength history, serialized as "SIt" between the start
 * and end fields.
 */
package com.tm.monitoring.calls

import com.tm.message.Message2
import com.tm.qos.SignalStrengthHistory

class CallWithQos(rbStart : Long, tbStart: Long, handover: CallHandover?, startStatus: Int, wsMode : Int, sessionId: Int) : CallRecord(rbStart, tbStart, handover, startStatus, wsMode, sessionId) {

    val serviceQuality = SignalStrengthHistory()

    override fun handleMessage(message: Message2) {
        appendStart(message)
        message.putString("SIt", serviceQuality.serialize())
        appendEnd(message)
    }
}
