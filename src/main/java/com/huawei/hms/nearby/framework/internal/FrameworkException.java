package com.huawei.hms.nearby.framework.internal;

import android.os.RemoteException;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * Thrown when the nearby service can't be reached or used; NearbyTasks turns it into the
 * ApiException it carries.
 */
public class FrameworkException extends RemoteException {
    private final Status status;

    public FrameworkException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public ApiException getException() {
        return new ApiException(status);
    }
}
