/*
 * Receives a signal snapshot for one subscription id.
 */
package com.tm.observer;

import com.tm.signal.rosignal.SignalInfo;

public interface SignalStrengthListener {
    void onStrengthChanged(SignalInfo signalSnapshot, int subId);
}
