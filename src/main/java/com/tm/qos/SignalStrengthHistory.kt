/*
 * Keeps up to 120 signal readings in a ring buffer and serializes a thinned selection of them.
 * record ignores null readings and any reading that arrives less than 1000 ms after the newest
 * stored one. It writes at writePosition and wraps back to 0 after slot 119. serialize gets up to
 * 30 slot indices from createMessageList, newest first, and writes them oldest first after the
 * v{1} header.
 */
package com.tm.qos

import com.tm.signal.rosignal.SignalInfo
import com.tm.util.time.TimeUtils

class SignalStrengthHistory {
    private class Sample(private val timestamp: Long, private val signalStrength: SignalInfo) {
        fun getSignalStrength(): SignalInfo {
            return signalStrength
        }

        fun getTimestamp(): Long {
            return timestamp
        }
    }

    private val maxSize = 120
    private val messageSize = 30
    private val samples = mutableListOf<Sample>()
    private var writePosition = 0
    /**
     * Stays true after the first wrap, which tells readers that all 120 slots hold data.
     */
    private var bufferWrapped = false

    /**
     * Each sample becomes i{time}nwop{plmn} followed by the reading's own message text.
     */
    private fun appendMessage(builder: StringBuilder, sample: Sample) {
        val signalStrength = sample.getSignalStrength()
        builder.append("i{")
        builder.append(TimeUtils.formatTimeWithOffset(sample.getTimestamp()))
        builder.append("}")
        builder.append("nwop{")
        builder.append(signalStrength.deviceInfo.plmn)
        builder.append("}")
        builder.append(signalStrength.toMessage())
    }

    private fun createMessageList(): ArrayList<Int> {
        var tsLastPrint = 0L
        val tmp = ArrayList<Int>(messageSize)
        // Read cursor walking backwards from the newest sample; the write position stays untouched
        var position = writePosition

        // Steps back one slot per pass. At slot 0 it jumps to 119 only if the buffer has wrapped,
        // and otherwise stops. Example: writePosition 3 and not wrapped visits slots 2, 1 and 0,
        // then breaks.
        for (i in 0..<maxSize) {
            when {
                position > 0 -> {
                    position--
                }
                bufferWrapped -> {
                    position = maxSize - 1
                }
                else -> {
                    break
                }
            }

            when {
                // The newest 10 samples are always kept. Older samples are kept only if they are
                // at least 5000 ms before the last kept one. Example: if the last kept sample is
                // at 100000, one at 96000 is skipped and one at 95000 is kept.
                i < 10 -> {
                    tsLastPrint = samples[position].getTimestamp()
                    tmp.add(position)
                }
                samples[position].getTimestamp() <= tsLastPrint - 5000L -> {
                    tsLastPrint = samples[position].getTimestamp()
                    tmp.add(position)
                }
            }

            if (tmp.size == messageSize) {
                break
            }
        }

        return tmp
    }

    fun record(signalStrength: SignalInfo?) {
        if (signalStrength == null) {
            return
        }

        val timestamp = signalStrength.timestamp

        // Compares against the previous slot, with index 0 wrapping to 119. The guard skips this
        // check while nothing is stored, because samples is then empty.
        if ((writePosition > 0 || bufferWrapped) &&
            timestamp - samples[(writePosition + maxSize - 1) % maxSize].getTimestamp() < 1000L
        ) {
            return
        }

        val sample = Sample(timestamp, signalStrength)
        // Overwrite the oldest slot once the ring buffer is full
        if (writePosition < samples.size) {
            samples[writePosition] = sample
        } else {
            // Before the first wrap, writePosition equals samples.size, so add appends.
            samples.add(writePosition, sample)
        }

        writePosition++

        if (writePosition == maxSize) {
            writePosition = 0
            bufferWrapped = true
        }
    }

    fun serialize(): String {
        val messageList = createMessageList()
        val builder = StringBuilder()

        builder.append(REPORT_PAYLOAD)

        // messageList runs newest first, so walking it backwards emits samples in time order.
        for (i in messageList.size downTo 1) {
            appendMessage(builder, samples[messageList[i - 1]])
        }

        return builder.toString()
    }

    companion object {
        private const val REPORT_PAYLOAD = "v{1}"
    }
}
