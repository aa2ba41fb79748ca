package com.huawei.hms.nearby.common.internal;

import java.util.List;

/**
 * Outcome of a permission request: the permissions granted and denied, and the result code
 * (0, or -1 when the answer carried no lists).
 */
public class PermissionResult {
    private final List<String> grantedPermissions;
    private final List<String> deniedPermissions;
    private final int resultCode;

    public PermissionResult(List<String> grantedPermissions, List<String> deniedPermissions, int resultCode) {
        this.grantedPermissions = grantedPermissions;
        this.deniedPermissions = deniedPermissions;
        this.resultCode = resultCode;
    }

    public List<String> getGrantedPermissions() {
        return grantedPermissions;
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }

    public int getResultCode() {
        return resultCode;
    }
}
