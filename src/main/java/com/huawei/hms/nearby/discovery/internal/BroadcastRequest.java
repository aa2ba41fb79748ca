package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;

/**
 * A running broadcast, kept so that it can be started again when the service comes back.
 */
public final class BroadcastRequest {
    private final String endpointName;
    private final String serviceId;
    private final ConnectCallback connectCallback;
    private final BroadcastOption broadcastOption;

    BroadcastRequest(String endpointName, String serviceId, ConnectCallback connectCallback,
                     BroadcastOption broadcastOption) {
        this.endpointName = endpointName;
        this.serviceId = serviceId;
        this.connectCallback = connectCallback;
        this.broadcastOption = broadcastOption;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public BroadcastOption getBroadcastOption() {
        return broadcastOption;
    }
}
