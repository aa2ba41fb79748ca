package com.tm.monitoring;

/**
 * Interface for monitor state changes.
 */
public interface MonitorStateListener {
    /**
     * Called when the monitor has been started.
     */
    void onStart();

    /**
     * Notifies when monitoring has been stopped.
     */
    void onStop();
}
