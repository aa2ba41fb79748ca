package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;

/**
 * A running scan, kept so that it can be started again when the service comes back.
 */
public final class ScanRequest {
    private final String serviceId;
    private final ScanEndpointCallback callback;
    private final ScanOption scanOption;

    ScanRequest(String serviceId, ScanEndpointCallback callback, ScanOption scanOption) {
        this.serviceId = serviceId;
        this.callback = callback;
        this.scanOption = scanOption;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ScanEndpointCallback getCallback() {
        return callback;
    }

    public ScanOption getScanOption() {
        return scanOption;
    }
}
