/*
 * Writes one ServiceTracer event into a Message2: code as 't', wall-clock time as 'ts', elapsed
 * realtime as 'rt' and uptime as 'ut'.
 */
package com.tm.tracing

import com.tm.message.Message2
import com.tm.message.MessageListener

class TraceEvent(
    private val event: ServiceTracer.EventType,
    private val timestamp: Long,
    private val elapsedRealtime: Long,
    private val uptime: Long,
    private val extra: String
) : MessageListener {

    override fun handleMessage(message: Message2) {
        message.putInt("t", event.code)
            .putTime("ts", timestamp)
            .putLong("rt", elapsedRealtime)
            .putLong("ut", uptime)
        // 'xtr' is written only for text with non-whitespace content, so traceEvent calls add no
        // such field.
        if (!extra.isNullOrBlank()) {
            message.putString("xtr", extra)
        }
    }
}
