package com.ixvoza.netperform.data;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.TreeMap;

/**
 * Entries arrive in ascending key order because the result is a TreeMap.
 */
public interface BatteryRequestListener {

    /**
     * Receives the result of a battery usage request.
     *
     * @param batteryUsageList The Map which contains the battery usage information.
     */
    @MainThread
    void onRequestFinished(@NonNull TreeMap<Long, BatteryUsageInfo> batteryUsageList);
}
