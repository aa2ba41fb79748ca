package com.huawei.hms.nearby.common.internal;

/**
 * Told whether the user allowed Wi-Fi sharing in WifiShareAlertActivityProxy.
 */
public interface WifiShareListener {
    void onResult(boolean isAllowed);
}
