package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.nearby.discovery.DiscoveryEngine;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.nearby.wifishare.WifiShareEngine;

/**
 * Entry point of the nearby SDK.
 */
public final class Nearby {
    private Nearby() {
    }

    public static DiscoveryEngine getDiscoveryEngine(Context context) {
        return new DiscoveryEngineImpl(context);
    }

    public static TransferEngine getTransferEngine(Context context) {
        return new TransferEngineImpl(context);
    }

    public static WifiShareEngine getWifiShareEngine(Context context) {
        return new WifiShareEngineImpl(context);
    }
}
