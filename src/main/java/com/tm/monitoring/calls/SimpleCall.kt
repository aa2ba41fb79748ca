/*
 * Call record whose message carries the start fields directly followed by the end fields, with
 * nothing added between them.
 */
package com.tm.monitoring.calls

import com.tm.message.Message2

class SimpleCall(rbStart : Long, tbStart: Long, handover: CallHandover?, startStatus: Int, wifiState: Int, sessionId: Int) : CallRecord(rbStart, tbStart, handover, startStatus, wifiState, sessionId) {

    override fun handleMessage(message: Message2) {
        appendStart(message)
        appendEnd(message)
    }

}
