/*
 * Receives signal and cell updates, each tagged with its subscription.
 */
package com.tm.observer;

import com.tm.cell.CellSnapshot2;
import com.tm.signal.rosignal.SignalInfo;

public interface RadioListener {
    void onSignal(SignalInfo signal, int subscription);
    void onCell(CellSnapshot2 cell, int subscription);
}
