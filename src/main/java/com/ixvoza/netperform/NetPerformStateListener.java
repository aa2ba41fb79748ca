package com.ixvoza.netperform;

import androidx.annotation.MainThread;

/**
 * Callbacks for state operations. Each call delivers only the relevant outcome: for example, start
 * ends in onStarted or onError.
 */
public interface NetPerformStateListener {

    /**
     * Values passed to onError. DEACTIVATED_REMOTELY is sent when the collection state is
     * HEARTBEAT.
     */
    enum Error {
        /**
         *  indicates that personalization is not allowed due to missing required permissions in your manifest file.
         */
        MISSING_PERMISSIONS,
        /**
         * Data collection was turned off remotely.
         */
        DEACTIVATED_REMOTELY
    }

    /**
     * Indicates the start operation was completed and the NetPerformAgent is running.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onStarted();

    /**
     * Indicates the stop operation was completed.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onStopped();

    /**
     * Indicates the personalization was updated.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onPersonalizationUpdated();

    /**
     * Indicates the start personalization operation was completed and the SDK is personalized and the NetPerformAgent is running.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onPersonalizedStarted();

    /**
     * Indicates the stop personalization operation was completed and the SDK is not personalized anymore.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onPersonalizedStopped();

    /**
     * Indicates an error occurred during start/stop operation.
     * This callback will be presented from the main thread.
     */
    @MainThread
    void onError(Error error);
}
