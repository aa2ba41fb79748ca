package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;

/**
 * The broadcast and the scan that are running, at most one of each. Callers synchronize.
 */
public final class DiscoveryState {
    private BroadcastRequest broadcastRequest;
    private ScanRequest scanRequest;

    public void startBroadcasting(String endpointName, String serviceId, ConnectCallback callback,
                                  BroadcastOption option) {
        broadcastRequest = new BroadcastRequest(endpointName, serviceId, callback, option);
    }

    public void stopBroadcasting() {
        broadcastRequest = null;
    }

    public void startScanning(String serviceId, ScanEndpointCallback callback, ScanOption option) {
        scanRequest = new ScanRequest(serviceId, callback, option);
    }

    public void stopScanning() {
        scanRequest = null;
    }

    public BroadcastRequest getBroadcastRequest() {
        return broadcastRequest;
    }

    public ScanRequest getScanRequest() {
        return scanRequest;
    }
}
