/*
 * Base for one call's record. Start counters, status, wifi state and session id are fixed at
 * construction, while end values, times, handovers and timestamps are filled in as the call
 * proceeds. Subclasses choose which of appendStart and appendEnd their handleMessage emits. End
 * counters and end status start equal to the start values, so they mirror the start until updated.
 */
package com.tm.monitoring.calls

import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.util.time.TimeUtils
import kotlin.math.roundToInt

sealed class CallRecord(val rbStart : Long, val tbStart: Long, handover: CallHandover?, val startStatus: Int, private val wifiState: Int,  val sessionId: Int) : MessageListener {

    var tbEnd: Long = tbStart
    var rbEnd: Long = rbStart
    var endTime: Long = -1
    var startTime: Long = -1
    var endStatus: Int = startStatus
    private val handovers = ArrayList<CallHandover>()
    private val timestamps = ArrayList<Long>()

    var mrab: Boolean = false
    var extra: Message2? = null
    var detail : Message2? = null

    /**
     * This block runs after the handovers list is initialized, because Kotlin runs initializers in
     * declaration order; moved above it, addHandover would hit a null list.
     */
    init {
        handover?.let {  addHandover(it) }
    }

    /**
     * Rounds milliseconds to whole seconds: start 1000 and end 2500 give 1.5, which rounds to 2;
     * with both times still -1 the result is 0.
     */
    fun getDuration(): Int =  ((endTime - startTime)/1000f).roundToInt()

    fun addTimestamp(timeStampMs: Long) {
        timestamps.add(timeStampMs)
    }

    /**
     * Equal handovers, by CallHandover.equals, are stored once, and insertion order is kept for
     * the "H" elements.
     */
    fun addHandover(ch: CallHandover) {
        if (!handovers.contains(ch)) {
            handovers.add(ch)
        }
    }

    fun appendEnd(message: Message2) {
        message.putInt("sid", this.sessionId)
            .putTime("Te", this.endTime)
            .putLong("RBe", this.rbEnd)
            .putLong("TBe", this.tbEnd)
            .putInt("STe",this.endStatus)
        detail?.let {
            message.putAll(it)
        }
    }

    fun appendStart(message: Message2) {
        message.putInt("sid", this.sessionId)
            .putTime("Ts", this.startTime)
            .putLong("RBs", this.rbStart)
            .putLong("TBs", this.tbStart)
            .putInt("STs", this.startStatus)
            .putInt("WS", this.wifiState)
            .putBoolean("MRAB", this.mrab)
            .addElements("H", this.handovers)

        // "CCT" is omitted when no timestamps were added; otherwise each is formatted and the
        // results are joined with "|".
        if (timestamps.isNotEmpty())
            message.putDelimited("CCT", "|",
                timestamps.map { TimeUtils.formatTimeWithOffset(it) })
        extra?.let {
            message.putAll(it)
        }
    }
}
