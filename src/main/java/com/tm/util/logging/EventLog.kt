/*
 * Defines an event whose fields live in the key-value map from LogFields. The constructor stores
 * each argument under an "event." key, and the getters read them back with defaults. handleMessage
 * copies them into a Message2. The type is stored by label and turned back into an enum through
 * fromLabel.
 */
package com.tm.util.logging

import com.tm.message.Message2
import com.tm.message.MessageListener

class EventLog(type: EventType, timestamp: Long, category: String, message: String, duration: Long): LogFields(), MessageListener {

    init {
        putValue("event.type", type.label)
        putValue("event.timestamp", timestamp)
        putValue("event.category", category)
        putValue("event.message", message)
        putValue("event.duration", duration)
    }

    override fun handleMessage(message: Message2) {
        message
            .putTime("event.timestamp", timestamp)
            .putString("event.category", category)
            .putString("event.type", type.toString())
            .putString("event.message", this.message)
            .putLong("event.duration", duration)
    }

    val category: String
        get() = getValue("event.category", "")

    val duration: Long
        get() = getValue("event.duration", 0L)

    val message: String
        get() = getValue("event.message", "")

    val timestamp: Long
        get() = getValue("event.timestamp", -1L)

    /**
     * A missing or unknown label maps back to UNSPECIFIED.
     */
    val type: EventType
        get() = EventType.fromLabel(getValue("event.type", ""))


    enum class EventType(val label: String)  {
        UNSPECIFIED("unspecified"),
        API_CALL("api");

        override fun toString(): String = label;

        companion object EventTypeLookup {
            /**
             * Matching ignores case, so "API" and "api" both resolve to API_CALL. Any other
             * string, including an empty one, gives UNSPECIFIED.
             */
            fun fromLabel(value: String): EventType = EventType
                .values()
                .find { typeValue -> typeValue.label.equals(value, ignoreCase = true)}
                ?: UNSPECIFIED
        }
    }

}
