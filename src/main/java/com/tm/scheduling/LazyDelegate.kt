/*
 * Property delegate that computes its value on first read under a double-checked lock and lets a
 * set replace it at any time.
 */
package com.tm.scheduling

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyDelegate<T>(private val initializer: () -> T) :
    ReadWriteProperty<Any?, T> {

    /**
     * A private sentinel marks a value not yet computed, so null is a valid stored value; if the
     * initializer throws, the next read tries again.
     */
    @Volatile
    private var value: Any? = UninitializedValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            this.value = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return if (value == UninitializedValue) synchronized(this) {
            if (value == UninitializedValue) {
                value = initializer()
                value as T
            } else value as T
        }
        else value as T
    }

    private object UninitializedValue
}
