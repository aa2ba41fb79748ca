package com.tm.observer

import com.network.apis.SystemInfo
import com.tm.speedtest.SpeedTestRunner

internal class SpeedTestRegistry {

    /**
     * Maps each runner to its expiry time in milliseconds.
     */
    private val speedometerExpiries = LinkedHashMap<SpeedTestRunner, Long>()

    private val listeners = ArrayList<ConnectivityListener>()

    /**
     * Computes the expiration timestamp(ms) of the holder based on its [SpeedTestRunner.maxParallel]
     */
    private fun computeExpiry(speedometer: SpeedTestRunner) = SystemInfo.getNowMillis() + speedometer.maxParallel * 1000

    @Synchronized
    fun clearAll() {
        listeners.clear()
        speedometerExpiries.clear()
    }

    /**
     * Adds a listener for availability changes.
     * When the first speedometer is registered it notifies [ConnectivityListener.onAvailable]
     * When the last speedometer is unregistered it notifies [ConnectivityListener.onUnavailable]
     *
     * @param listener the [ConnectivityListener] to add
     */
    @Synchronized
    fun addListener(listener: ConnectivityListener) {
        // Duplicates are ignored, so each listener is notified once per transition.
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Registers a [SpeedTestRunner] as available
     *
     * @param speedometer the speedometer to register
     */
    fun register(speedometer: SpeedTestRunner) {
        val added = speedometerExpiries.put(speedometer, computeExpiry(speedometer)) == null
        // onAvailable fires only when a newly added runner makes the size exactly one. Registering a runner that is
        // already present keeps the size and only refreshes its expiry.
        if (added && speedometerExpiries.size == 1) synchronized(this) {
            listeners.forEach(ConnectivityListener::onAvailable)
        }
    }

    /**
     * Clears expired [SpeedTestRunner]s based on [SpeedTestRunner.maxParallel]
     *
     * @return true if there are valid speedometers
     */
    fun purgeExpired(): Boolean {
        val now = SystemInfo.getNowMillis()
        // Entries that expired before now are dropped without any onUnavailable notification.
        speedometerExpiries.entries.removeAll { it.value < now }
        return speedometerExpiries.isNotEmpty()
    }

    /**
     * Unregisters a [SpeedTestRunner] and notifies the [ConnectivityListener] for availability changes
     * if it was the last
     *
     * @param speedometer the [SpeedTestRunner] to unregister
     */
    fun unregister(speedometer: SpeedTestRunner) {
        speedometerExpiries.remove(speedometer)
        // onUnavailable fires whenever the map is empty after removal, even if the runner was not
        // registered.
        if (speedometerExpiries.isEmpty()) synchronized(this) {
            listeners.forEach(ConnectivityListener::onUnavailable)
        }
    }

}
