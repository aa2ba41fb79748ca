package com.huawei.hms.nearby.common;

import com.huawei.hms.nearby.message.BaseRequest;

/**
 * Asks HMS Core for the intent that binds its nearby service, of at least the given kit version.
 */
public class StubServiceRequest extends BaseRequest {
    private final int kitVersion;

    public StubServiceRequest(int kitVersion) {
        this.kitVersion = kitVersion;
    }
}
