/*
 * Abstract hook that receives one Wi-Fi share result for an endpoint.
 */
package com.huawei.hms.nearby;

public abstract class WifiShareInnerCallback {
    public abstract void onShareResult(String remoteEndpointId, int statusCode);
}
