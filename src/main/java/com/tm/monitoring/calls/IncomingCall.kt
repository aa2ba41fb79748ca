/*
 * Call record for an incoming call; its message holds only start fields, and incomingNumber is
 * kept but never serialized.
 */
package com.tm.monitoring.calls

import com.tm.message.Message2

class IncomingCall(rbStart : Long, tbStart: Long, handover: CallHandover?, startStatus: Int, wsMode : Int, sessionId: Int, val incomingNumber : String) : CallRecord(rbStart, tbStart, handover, startStatus, wsMode, sessionId) {

    override fun handleMessage(message: Message2) {
        appendStart(message)
    }
}
