/*
 * Implements Wi-Fi sharing by delegating start, stop and config sharing to a WifiShareHandler
 * built from the same context. Each public method checks its arguments for null, then hands a
 * private worker to NearbyTasks.runWithAvailabilityCheck with the context and 0. Each worker first
 * requires HMS Core and fails with an internal-error ApiException otherwise. It then maps the
 * handler's integer result: 0 becomes a null Void result, and any other code is thrown as an
 * ApiException whose status carries that code and its StatusCode text.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.Preconditions2;
import com.huawei.hms.nearby.framework.internal.HmsCoreChecker;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiShareEngine;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;
import com.huawei.hms.support.api.client.Status;

/**
 * WifiShareEngineImpl
 * WifiShareEngineImpl
 */
public class WifiShareEngineImpl extends WifiShareEngine {
    private Context context;

    private WifiShareHandler engine;

    public WifiShareEngineImpl(Context context) {
        this.context = context;
        engine = new WifiShareHandler(context);
    }

    private Void startShare(WifiShareCallback callback, WifiSharePolicy policy) throws Exception {
        checkHmsCore();
        int errorCode = engine.startWifiShare(callback, policy);

        if (errorCode == 0) {
            return null;
        }
        throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
    }

    private Void shareConfig(String macAddress) throws Exception {
        checkHmsCore();
        int errorCode = engine.shareWifiConfig(macAddress);

        if (errorCode == 0) {
            return null;
        }
        throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
    }

    private void checkHmsCore() throws ApiException {
        if (!HmsCoreChecker.isHmsCore()) {
            throw new ApiException(new Status(StatusCode.STATUS_INTERNAL_ERROR, "wifi share support just for hms core"));
        }
    }

    private Void stopShare() throws Exception {
        checkHmsCore();
        int errorCode = engine.stopWifiShare();

        if (errorCode == 0) {
            return null;
        }
        throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
    }

    @Override
    public Task<Void> shareWifiConfig(String macAddress) {
        // The argument checks happen here, before the task is created and outside the worker.
        Preconditions2.checkNotNull(macAddress);
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> shareConfig(macAddress));
    }

    @Override
    public Task<Void> startWifiShare(WifiShareCallback callback, WifiSharePolicy policy) {
        Preconditions2.checkNotNull(callback);
        Preconditions2.checkNotNull(policy);
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> startShare(callback, policy));
    }

    @Override
    public Task<Void> stopWifiShare() {
        // Stopping takes no arguments, so it has no precondition check. It still goes through the
        // same HMS Core check and result mapping as the other methods.
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> stopShare());
    }
}
