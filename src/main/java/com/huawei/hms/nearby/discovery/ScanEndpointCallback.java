package com.huawei.hms.nearby.discovery;

/**
 * Callback for endpoints found and lost while scanning.
 */
public abstract class ScanEndpointCallback {
    public abstract void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo);

    public abstract void onLost(String endpointId);
}
