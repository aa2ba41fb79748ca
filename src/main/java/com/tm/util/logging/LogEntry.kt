/*
 * A timestamped log line stored in LogFields and written to a Message2 as timestamp, message and
 * extras.
 */
package com.tm.util.logging

import com.tm.message.Message2
import com.tm.message.MessageListener

class LogEntry(timestamp: Long, category: String, message: String): LogFields(), MessageListener {

    init {
        // The category argument is stored under "message" and the message argument under "extras".
        // The getters and handleMessage use this same mapping.
        putValue("timestamp", timestamp)
        putValue("message", category)
        putValue("extras", message)
    }

    override fun handleMessage(message: Message2) {
        message
            .putTime("timestamp", timestamp)
            .putString("message", this.message)
            .putString("extras", extras)
    }

    val extras: String
        get() = getValue("extras", "")

    val message: String
        get() = getValue("message", "")

    val timestamp: Long
        get() = getValue("timestamp", -1L)


}
