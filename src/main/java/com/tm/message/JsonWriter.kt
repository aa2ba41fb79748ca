/*
 * Builds a brace-delimited text form of a Message2. Each key is written bare and is followed by
 * its value wrapped in braces, and nested messages recurse inside those braces. Calls must come in
 * writeKey/writeValue pairs, as Message2.writeTo makes them. Line breaks and indentation appear
 * only when indentUnit is non-null.
 */
package com.tm.message

class JsonWriter {
    private val buffer = StringBuilder()
    private var indentUnit:String? = null
    private var indent = 0

    private fun closeBlock() {
        buffer.append("}")
        newLine()
    }

    private fun writeNumber(number: Number) = buffer.append(
        number
    )

    private fun writeString(s:String) {
        s.forEach { ch->
            if (ch == '{')
                buffer.append("#\$b1\$#")
            else if (ch == '}')
                buffer.append("#\$b2\$#")
            else if (ch.toInt() <= 0x1f)
                buffer.append(String.format("\\u%04x", ch.toInt()))
            else
                buffer.append(ch)
        }
    }

    /**
     * Booleans are written as 1 or 0, matching DelimitedValue.
     */
    private fun writeBoolean(bool: Boolean) {
        buffer.append(if (bool) "1" else "0")
    }

    private fun openBlock() = buffer.append("{")

    /**
     * Does nothing while indentUnit is null. Otherwise it starts a new line and repeats indentUnit
     * once per indent level.
     */
    private fun newLine() = this.apply {
        if (indentUnit != null) {
            buffer.append("\n")
            for (i in 0 until indent) {
                buffer.append(indentUnit)
            }
        }
    }

    private fun decreaseIndent() {
        --indent
    }

    private fun increaseIndent() {
        ++indent
    }

    /**
     * For a nested Message2 the indent is lowered before closeBlock, so the line break after the
     * closing brace returns to the parent's depth.
     */
    fun writeValue(value:Any?) = this.apply {
        openBlock()
        if (value is Message2) {
            increaseIndent()
            newLine()
            value.writeTo(this)
            decreaseIndent()
        } else if (value is Boolean) {
            writeBoolean(value)
        } else if (value is Number) {
            writeNumber(value)
        } else if (value == null) {
            buffer.append("null")
        } else {
            writeString(value.toString())
        }
        closeBlock()
    }

    fun writeKey(key:String) = this.apply {
        buffer.append(key)
    }

    override fun toString() = this.buffer.toString()
}
