package com.huawei.hms.nearby;

import android.content.Context;
import android.os.Build;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.Preconditions2;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.DiscoveryEngine;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.support.api.client.Status;

/**
 * The class performs the actual discovery and connection calls, on the worker thread of
 * NearbyTasks, and keeps ConnectionStateManager up to date so that a restarted service gets the
 * broadcast and the scan again.
 *
 * @see DiscoveryEngine
 */
public class DiscoveryEngineImpl extends DiscoveryEngine {
    private static final String TAG = "DiscoveryEngineImpl";

    private final Context context;
    private final NearbyApiClient serviceClient;
    private final ConnectionStateManager stateManager;
    private final NearbyMessageHandler handler = NearbyMessageHandler.getInstance();
    private volatile String broadcastServiceId;
    private volatile String scanServiceId;

    public DiscoveryEngineImpl(Context context) {
        this.context = context;
        serviceClient = NearbyApiClient.getInstance(context, "nearby.getNearbyService");
        stateManager = serviceClient.getFrameworkHelper();
    }

    /**
     * Scanning and broadcasting need the Bluetooth permissions, as ConnectionStateManager asks when
     * it restores them.
     */
    private static int discoveryPermissions() {
        return Build.VERSION.SDK_INT >= 31 ? 6 : 1;
    }

    private static Void checkStatus(int errorCode) throws ApiException {
        if (errorCode != StatusCode.STATUS_SUCCESS) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return null;
    }

    @Override
    public Task<Void> startBroadcasting(String endpointName, String serviceId, ConnectCallback connectCallback,
                                        BroadcastOption option) {
        Preconditions2.checkNotNull(endpointName);
        Preconditions2.checkNotNull(serviceId);
        Preconditions2.checkNotNull(connectCallback);
        Preconditions2.checkNotNull(option);
        NearbyLogger.debug(TAG, "call startBroadcasting");
        return NearbyTasks.runWithAvailabilityCheck(context, discoveryPermissions(), () -> {
            checkStatus(serviceClient.startBroadcasting(endpointName, serviceId,
                new ConnectCallbackWrapper(handler, connectCallback, null), option));
            broadcastServiceId = serviceId;
            stateManager.startBroadcasting(endpointName, serviceId, connectCallback, option);
            return null;
        });
    }

    @Override
    public void stopBroadcasting() {
        NearbyLogger.debug(TAG, "call stopBroadcasting");
        NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            serviceClient.stopBroadcasting(broadcastServiceId);
            stateManager.stopBroadcasting();
            return null;
        });
    }

    @Override
    public Task<Void> startScan(String serviceId, ScanEndpointCallback scanEndpointCallback, ScanOption scanOption) {
        Preconditions2.checkNotNull(serviceId);
        Preconditions2.checkNotNull(scanEndpointCallback);
        Preconditions2.checkNotNull(scanOption);
        NearbyLogger.debug(TAG, "call startScan");
        return NearbyTasks.runWithAvailabilityCheck(context, discoveryPermissions(), () -> {
            checkStatus(serviceClient.startScan(serviceId,
                new ScanEndpointCallbackWrapper(handler, scanEndpointCallback), scanOption));
            scanServiceId = serviceId;
            stateManager.startScanning(serviceId, scanEndpointCallback, scanOption);
            return null;
        });
    }

    @Override
    public void stopScan() {
        NearbyLogger.debug(TAG, "call stopScan");
        NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            serviceClient.stopScan(scanServiceId);
            stateManager.stopScanning();
            return null;
        });
    }

    /**
     * The wrapper is registered as pending before the call, so the result of the request finds it.
     */
    @Override
    public Task<Void> requestConnect(String localEndpointId, String remoteEndpointId, ConnectCallback connectCallback) {
        Preconditions2.checkNotNull(localEndpointId);
        Preconditions2.checkNotNull(remoteEndpointId);
        Preconditions2.checkNotNull(connectCallback);
        NearbyLogger.debug(TAG, "call requestConnect");
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(handler, connectCallback, null);
            stateManager.addPendingRequest(remoteEndpointId, wrapper);
            return checkStatus(serviceClient.requestConnect(localEndpointId, remoteEndpointId, wrapper));
        });
    }

    @Override
    public Task<Void> requestConnectEx(String localEndpointId, String remoteEndpointId, ConnectCallback connectCallback,
                                       ConnectOption connectOption) {
        Preconditions2.checkNotNull(localEndpointId);
        Preconditions2.checkNotNull(remoteEndpointId);
        Preconditions2.checkNotNull(connectCallback);
        Preconditions2.checkNotNull(connectOption);
        NearbyLogger.debug(TAG, "call requestConnectEx");
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(handler, connectCallback, null);
            stateManager.addPendingRequest(remoteEndpointId, wrapper);
            return checkStatus(serviceClient.requestConnectWithOption(localEndpointId, remoteEndpointId, wrapper,
                connectOption));
        });
    }

    @Override
    public Task<Void> acceptConnect(String remoteEndpointId, DataCallback dataCallback) {
        Preconditions2.checkNotNull(remoteEndpointId);
        Preconditions2.checkNotNull(dataCallback);
        NearbyLogger.debug(TAG, "call acceptConnect");
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            DataCallbackWrapper wrapper = new DataCallbackWrapper(handler, dataCallback);
            stateManager.addTransferCallback(remoteEndpointId, wrapper);
            return checkStatus(serviceClient.acceptConnect(remoteEndpointId, wrapper));
        });
    }

    @Override
    public Task<Void> rejectConnect(String remoteEndpointId) {
        Preconditions2.checkNotNull(remoteEndpointId);
        NearbyLogger.debug(TAG, "call rejectConnect");
        return NearbyTasks.runWithAvailabilityCheck(context, 0,
            () -> checkStatus(serviceClient.rejectConnect(remoteEndpointId)));
    }

    @Override
    public void disconnect(String endpointId) {
        NearbyLogger.debug(TAG, "call disconnect");
        NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            serviceClient.disconnect(endpointId);
            stateManager.removeConnection(endpointId);
            return null;
        });
    }

    @Override
    public void disconnectAll() {
        NearbyLogger.debug(TAG, "call disconnectAll");
        NearbyTasks.runWithAvailabilityCheck(context, 0, () -> {
            serviceClient.unregisterClient();
            stateManager.resetState();
            return null;
        });
    }
}
