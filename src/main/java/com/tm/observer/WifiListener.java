package com.tm.observer;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Interface for listeners which will be called by the {@link WifiObserver}.
 *
 */
public interface WifiListener {

    /**
     * Each method is called from WifiObserver for one broadcast action; scan results come from the
     * provider.
     */
    void onWifiStateChanged2(int state);

    void onNetworkInfoChanged(NetworkInfo networkInfo);

    void onScanResultsChanged(List<ScanResult> scanResults);

    void onRssiChanged(int rssi);

}
