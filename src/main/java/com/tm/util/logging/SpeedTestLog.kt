/*
 * Collects speed-test LogEntry items up to a fixed limit and writes them as a versioned list under
 * "SpeedTestLog".
 */
package com.tm.util.logging

import com.tm.message.Message2
import com.tm.message.MessageListener

class SpeedTestLog : MessageListener {

    companion object {
        private const val maxEntries: Int = 1100
    }

    /**
     * The initial capacity is 715, which is 65% of 1100.
     */
    private val entries: MutableList<LogEntry> = ArrayList((maxEntries * 0.65).toInt())

    override fun handleMessage(message: Message2) {
        message.putMessage("SpeedTestLog", Message2().putInt("v", 1).addElements("e", entries))
    }

    fun addEntry(entry: LogEntry): Boolean {
        // Entries are accepted while the size is below 1099. The entry that brings the size to
        // 1099 triggers a warning entry, which makes 1100. Every later add returns false.
        if (entries.size < (maxEntries - 1)) {
            entries.add(entry)
            addCapacityWarning()
            return true
        }
        return false
    }

    private fun addCapacityWarning() {
        if (entries.size == (maxEntries - 1)) {
            // The warning uses timestamp -1 and counts toward the limit.
            entries.add(LogEntry(-1, "SpeedTestLog", "Maximum log capacity reached [$maxEntries]"))
        }
    }

    fun hasEntries(): Boolean {
        return entries.isNotEmpty()
    }

}
