/*
 * Collects key/value entries in insertion order and renders them through JsonWriter in toString.
 * Nested structure comes from child Message2 values, which are built directly, filled by a
 * MessageListener's handleMessage, or merged from what a MessageConverter returns. Collections of
 * scalars become one DelimitedValue joined by a delimiter.
 */
package com.tm.message

import com.tm.util.time.TimeUtils
import java.util.LinkedList

/**
 * Builder for messages made of ordered key/value entries
 */
class Message2 {
    /**
     * Entries are never replaced, so putting the same key twice gives two entries and both are
     * written out.
     */
    private val entries = LinkedList<Pair<String,Any?>>()

    private fun addEntry(key:String,value: Any?)  {
        entries.add(key to  value)
    }

    private fun addAllEntries(list:List<Pair<String,Any?>>) {
        entries.addAll(list)
    }

    /**
     * Copies the other message's entry pairs flat into this one rather than nesting it. Values are
     * shared by reference, not copied.
     */
    fun putAll(element: Message2) = this.apply {
        addAllEntries(element.entries)
    }

    fun putDouble(key:String, double: Double) = this.apply {
        addEntry(key, double)
    }

    fun putInt(key:String, value:Int) = this.apply {
        addEntry(key, value)
    }

    fun putLong(key: String, value: Long) = this.apply {
        addEntry(key, value)
    }

    fun putValues(key:String,value: DelimitedValue) = this.apply {
        addEntry(key, value)
    }

    fun putMessage(key: String, message: Message2?) = this.apply {
        addEntry(key, message)
    }

    /**
     * The listener fills a fresh child message, which is then stored under key, so each element
     * appears as one nested block.
     */
    fun putElement(key: String, element: MessageListener) = this.apply {
        val message = Message2()
        element.handleMessage(message)
        putMessage(key, message)
    }

    fun putString(key: String, value: String?) = this.apply {
        addEntry(key, value)
    }

    /**
     * All elements go into one child under rootKey, each under the same elementKey. A null
     * collection still adds an empty child.
     */
    fun putElements(rootKey: String, elementKey: String, collection: Collection<MessageListener>?) = this.apply {
        putMessage(rootKey, Message2().addElements(elementKey, collection))
    }

    fun addElements(elementKey: String, collection: Collection<MessageListener>?) = this.apply {
        collection?.forEach { element->
            putElement(elementKey,element)
        }
    }

    /**
     * Returns this message through putMessage. Each converted element's entries are merged flat
     * into the child, so two elements that each yield an "id" entry leave two "id" entries there.
     */
    fun<X> putMapped(rootKey: String,collection: Collection<X>?,mapper:MessageConverter<X>) = putMessage(rootKey,Message2().apply {
            collection?.forEach {element->
                putAll(mapper.convert(element))
            }
        })

    fun putBoolean(key: String, bool: Boolean) = this.apply {
        addEntry(key, bool)
    }

    fun writeTo(stringer: JsonWriter) {
        entries.forEach {(key,value)->
            stringer.writeKey(key).writeValue(value)
        }
    }

    /**
     * The time is stored as text from TimeUtils.formatTimeWithOffset, not as a number.
     */
    fun putTime(key: String, time: Long) = this.apply {
        putString(key, TimeUtils.formatTimeWithOffset(time))
    }

    fun putDelimited(key: String,delimiter:String, values: Collection<*>) = this.apply {
        val delimited = DelimitedValue(delimiter)
        delimited.appendAll(values)
        addEntry(key, delimited)
    }

    fun putList(key: String, values: Collection<*>) = putDelimited(key, "#", values)

    /**
     * Any exception during rendering yields an empty string instead of being thrown.
     */
    override fun toString(): String {
        return try {
            JsonWriter().also {
                writeTo(it)
            }.toString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Joins values with the delimiter only between items. Appending true, 5 and "a" with "#" gives
     * "1#5#a", and a null is appended as the text null.
     */
    class  DelimitedValue(private val delimiter: String = "#") {
        private val builder = StringBuilder()
        private var started = false
        fun append(value: Any?) = this.apply {
            builder.also {
                val adjusted = if (value is Boolean) {if (value) "1" else "0"} else value
                // The started flag keeps a delimiter from being written before the first item.
                if (started)
                    it.append(delimiter)
                started = true
                it.append(adjusted)
            }
        }
        fun appendAll(elements: Collection<*>) = this.apply {
            elements.forEach {element ->
                this.append(element)
            }
        }
        override fun toString():String {
            return builder.toString()
        }
    }
}
