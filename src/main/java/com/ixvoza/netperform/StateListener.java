package com.ixvoza.netperform;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * start and stop call onReady and onNotRunning directly on the caller's thread. The MainThread
 * contract therefore holds only when callers invoke the API from the main thread.
 */
@SuppressWarnings("WeakerAccess")
public interface StateListener
{
    /**
     * All possible error conditions which
     * {@link #onError(ErrorType)} can inform about.
     * <p>
     */
    enum ErrorType
    {
        /**
         * The required runtime permission(s) are not granted.
         */
        MISSING_PERMISSIONS,

        /**
         * Data collection was deactivated remotely.
         */
        DEACTIVATED_REMOTELY
    }

    /**
     * Called when the SDK is running, e.g. immediately on
     * {@link NetPerformContext#start(StateListener)} if it is already running.
     */
    @MainThread
    void onReady();

    /**
     * Called when personalized data collection is active.
     */
    @MainThread
    void onActivated();

    /**
     * Called when the SDK is not running, e.g. immediately on
     * {@link NetPerformContext#stop(StateListener)} if it is already stopped.
     */
    @MainThread
    void onNotRunning();

    /**
     * Called when the SDK is not personalized.
     */
    @MainThread
    void onNotPersonalized();

    /**
     * Called when the SDK is deactivated.
     */
    @MainThread
    void onDeactivated();

    /**
     * Called when an error condition is hit by the SDK.
     *
     * @param type the error type as defined in {@link ErrorType}.
     */
    @MainThread
    void onError(@NonNull ErrorType type);
}
