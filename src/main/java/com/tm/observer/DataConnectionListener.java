/*
 * Callbacks for data-connection changes: one with cell, APN text, state, APN type, network type
 * and fail code; one with the platform's precise state.
 */
package com.tm.observer;

import android.telephony.PreciseDataConnectionState;

import com.tm.cell.rocellidentity.CellIdentity2;

public interface DataConnectionListener {
    public void onDataConnectionChanged(CellIdentity2 cell, String apnInfo, int newState, int scApnType, int newNetworkType, int failCode);
    public void onPreciseStateChanged(PreciseDataConnectionState state, int scApnType);
}
