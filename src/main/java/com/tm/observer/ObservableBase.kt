package com.tm.observer

abstract class ObservableBase<Listener> : ListenerRegistry<Listener> {

    var tag = "RO.OBSERVABLE." + javaClass.simpleName
    private val listenerList = ArrayList<Listener>()

    /**
     * Returns a copy made under the lock, so callers can iterate it while listeners are added
     * or removed.
     */
    @Synchronized
    override fun getListeners(): List<Listener> = ArrayList(listenerList)

    /**
     * Registers a listener for notification
     *
     * @param listener the listener to add
     */
    @Synchronized
    override fun addListener(listener: Listener) {
        // onActivate runs while the list is still empty, before the first listener is stored.
        if(listenerCount() == 0) { onActivate() }
        if (listener !in listenerList) listenerList.add(listener)
    }

    /**
     * Unregisters a listener from notification
     *
     * @param listener the listener to remove
     */
    @Synchronized
    override fun removeListener(listener: Listener) {
        listenerList.remove(listener)
        // Removing a listener when none remain calls onDeactivate again.
        if(listenerCount() == 0) { onDeactivate() }
    }

    @Synchronized
    override fun clear() {
        listenerList.clear()
        // onDeactivate runs even if there were no listeners.
        onDeactivate()
    }

    @Synchronized
    fun listenerCount() = listenerList.size

    /**
     * Called when the first listener is added for the active state
     */
    abstract fun onActivate()

    /**
     * Called when the last or the only listener is removed from the active state or [clear] was called
     * use for unregistering callbacks.
     */
    abstract fun onDeactivate()
}
