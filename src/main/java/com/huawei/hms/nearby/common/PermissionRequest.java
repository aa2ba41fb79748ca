package com.huawei.hms.nearby.common;

import com.huawei.hms.nearby.message.BaseRequest;

import java.util.List;

/**
 * Asks HMS Core to obtain the permissions it lacks for nearby.
 */
public class PermissionRequest extends BaseRequest {
    private final List<String> permissions;

    public PermissionRequest(List<String> permissions) {
        this.permissions = permissions;
    }
}
