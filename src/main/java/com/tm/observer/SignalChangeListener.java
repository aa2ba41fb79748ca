package com.tm.observer;

/**
 * Receives the new and previous level together with the bar count.
 */
public interface SignalChangeListener {
    void onSignalChanged(int newLevel, int oldLevel, int numberOfBars);
}
