package com.huawei.hms.nearby.discovery;

/**
 * Callback for the connection with a remote endpoint: the connection is initiated (both sides must
 * accept it), its result arrives, and later the endpoint disconnects.
 */
public abstract class ConnectCallback {
    public abstract void onEstablish(String endpointId, ConnectInfo connectInfo);

    public abstract void onResult(String endpointId, ConnectResult result);

    public abstract void onDisconnected(String endpointId);
}
