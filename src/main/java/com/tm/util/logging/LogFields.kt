/*
 * A string-keyed value store that the log classes build their typed getters on.
 */
package com.tm.util.logging

open class LogFields {

    private val values: MutableMap<String, Any> = mutableMapOf()

    /**
     * Returns defaultValue when the key is absent. Otherwise it casts without checking, so the
     * caller's type must match what was stored.
     */
    protected fun <T> getValue(key: String, defaultValue: T): T {
        @Suppress("UNCHECKED_CAST")
        return values.getOrElse(key) { defaultValue } as T
    }

    protected fun putValue(key: String, value: Any) {
        values[key] = value
    }

}
