package com.tm.observer;

/**
 * Receives the data connection state and network type together with the data state.
 */
public interface SignalChangeListener {
    void onDataConnectionStateChanged(int state, int networkType, int dataState);
}
