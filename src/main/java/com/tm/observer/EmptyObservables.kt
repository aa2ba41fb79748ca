/*
 * Supplies a ListenerRegistry of SignalListListener that keeps nothing: it always reports no
 * listeners and ignores add, remove and clear.
 */
package com.tm.observer

object EmptyObservables {

    fun emptyObservable(): ListenerRegistry<SignalListListener> {
        return object : ListenerRegistry<SignalListListener> {
            override fun getListeners(): List<SignalListListener> = emptyList()

            override fun addListener(listener: SignalListListener) = Unit

            override fun removeListener(listener: SignalListListener) = Unit

            override fun clear() = Unit
        }
    }
}
