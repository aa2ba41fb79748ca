package com.huawei.hms.nearby.wifishare;

import com.huawei.hmf.tasks.Task;

/**
 * Abstract class for Wi-Fi sharing between nearby devices.
 */
public abstract class WifiShareEngine {
    public abstract Task<Void> startWifiShare(WifiShareCallback callback, WifiSharePolicy policy);

    public abstract Task<Void> stopWifiShare();

    public abstract Task<Void> shareWifiConfig(String endpointId);
}
