/*
 * Declares Wi-Fi access: connection state as a snapshot or a raw int code, scan results, saved
 * networks and DHCP data. It also covers several availability and connection checks, hotspot state
 * and enabling Wi-Fi.
 */
package com.tm.runtime.interfaces;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.tm.wifi.WifiInfoSnapshot;

import java.util.List;

public interface WifiInfoProvider {
    
    WifiInfoSnapshot getWifiState();
    
    /**
     * Raw state code, while getWifiState returns a full snapshot.
     */
    int getWifiStateCode();
    
    boolean isScanAlwaysAvailable();
    
    List<ScanResult> getScanResults();
    
    boolean isWifiEnabled();
    
    boolean isWifiSupported();
    
    boolean isHotspotEnabled();
    
    /**
     * Takes the target state as an int and a force flag, and returns a boolean result.
     */
    boolean setWifiEnabled(int wifiState, boolean forceSetting);
    
    boolean isWifiSecured();
    
    List<WifiConfiguration> getConfiguredNetworks();
    
    DhcpInfo getDhcpInfo();
    
    boolean isWifiAvailable();
    
    boolean isConnectedToWifi();
    
    boolean isWifiConnected();
    
    boolean isDhcpActive();

    /**
     * Carrier network offload over Wi-Fi for the subscription (merged or unmerged networks); false
     * below API 31.
     */
    boolean isNetworkOffloadEnabled(int subscriptionId, boolean merged);
}
