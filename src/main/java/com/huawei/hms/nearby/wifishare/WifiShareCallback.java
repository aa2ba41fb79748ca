package com.huawei.hms.nearby.wifishare;

import com.huawei.hms.nearby.discovery.ScanEndpointInfo;

/**
 * Callback for Wi-Fi sharing: devices found and lost, the authentication code to show, and the
 * result of a share.
 */
public abstract class WifiShareCallback {
    public abstract void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo);

    public abstract void onLost(String endpointId);

    public abstract void onFetchAuthCode(String endpointId, String authCode);

    public abstract void onWifiShareResult(String endpointId, int statusCode);
}
