/*
 * Declares network usage queries for a network type and subscriber over a window in milliseconds.
 * Callers must handle SecurityException and RemoteException.
 */
package com.tm.runtime.interfaces;

import android.app.usage.NetworkStats;
import android.os.RemoteException;

public interface NetworkStatsProvider {
    NetworkStats queryDetails(final int networkType, final String subscriberId, final long startMs, final long endMs) throws SecurityException, RemoteException;

    NetworkStats querySummary(final int networkType, final String subscriberId, final long startMs, final long endMs) throws SecurityException, RemoteException;
}
