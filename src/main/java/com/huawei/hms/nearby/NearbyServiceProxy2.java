/*
 * Serves the nearby service binder interface by forwarding nearly every call to one INearbyService
 * client, fetched once from HmsServiceConnector in the constructor. Return codes and
 * RemoteExceptions from the client come straight back to the caller unchanged. The client
 * registration calls are accepted and do nothing. getClient exposes the connection state manager
 * when the client is a NearbyServiceProxy and returns null for any other client type.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback2;
import com.huawei.hms.nearby.wifishare.IWifiShareCallback;

import java.util.List;

/**
 * Binder stub that forwards every nearby service call to the client obtained from {@link HmsServiceConnector}.
 */
public class NearbyServiceProxy2 extends INearbyService.Stub {
    /**
     * Fetched once, so this stub never asks HmsServiceConnector for a client again.
     */
    private INearbyService client;


    /**
     * The context and package name only select the connector; the stub keeps neither.
     */
    public NearbyServiceProxy2(Context context, String packageName) {
        client = HmsServiceConnector.getInstance(context, packageName).getNearbyApi();
    }

    /**
     * A no-op, so the binder and auth info are neither stored nor passed to the client.
     */
    @Override
    public void registerClient(IBinder binder, AppAuthInfo appAuthInfo) throws RemoteException {
        //do nothing
    }

    @Override
    public void unregisterClient(IBinder binder) throws RemoteException {
        //do nothing
    }

    @Override
    public void startWifiShare(String deviceId, IWifiShareCallback binder) throws RemoteException {
        client.startWifiShare(deviceId, binder);
    }

    @Override
    public int startScan(String serviceId, IScanEndpointCallback connectCallback, ScanOption scanOption) throws RemoteException {
        return client.startScan(serviceId, connectCallback, scanOption);
    }

    @Override
    public int rejectConnect(String id) throws RemoteException {
        return client.rejectConnect(id);
    }

    /**
     * One of two overloads; this one passes no BroadcastOption and forwards to the matching client
     * overload.
     */
    @Override
    public int startBroadcasting(String name, String serviceId, IConnectCallback iConnectCallback) throws RemoteException {
        return client.startBroadcasting(name, serviceId, iConnectCallback);
    }

    @Override
    public void disconnectAll() throws RemoteException {
        client.disconnectAll();
    }

    @Override
    public int requestConnect(String name, String endpoint, IConnectCallback connectCallback,
                              ConnectOption connectOption) throws RemoteException {
        return client.requestConnect(name, endpoint, connectCallback, connectOption);
    }

    /**
     * Forwards the BroadcastOption unchanged to the client's four-argument overload.
     */
    @Override
    public int startBroadcasting(String name, String serviceId, IConnectCallback connectCallback,
                                 BroadcastOption broadcastOption) throws RemoteException {
        return client.startBroadcasting(name, serviceId, connectCallback, broadcastOption);
    }

    @Override
    public void releaseEndpoint(String endpointId) throws RemoteException {
        client.releaseEndpoint(endpointId);
    }

    @Override
    public int sendData(List<String> list, Data o) throws RemoteException {
        // The endpoint id list and the data object are passed through as given, and the client's
        // status code is returned.
        return client.sendData(list, o);
    }

    @Override
    public int acceptConnect(String endpoint, DataCallback2 result) throws RemoteException {
        return client.acceptConnect(endpoint, result);
    }

    @Override
    public int cancelDataTransfer(long payloadId) throws RemoteException {
        return client.cancelDataTransfer(payloadId);
    }

    /**
     * Get the connection state manager of the client.
     *
     * @return {@link ConnectionStateManager} object, or null if the client is not a {@link NearbyServiceProxy}.
     */
    public ConnectionStateManager getClient() {
        // The instanceof test guards the cast below. Any other client type yields null, so callers
        // must check before use.
        if (client instanceof NearbyServiceProxy) {
            ConnectionStateManager connectionStateManager = ((NearbyServiceProxy) (client)).getFrameworkHelper();
            return connectionStateManager;
        }
        return null;
    }

    @Override
    public void stopScan() throws RemoteException {
        client.stopScan();
    }

    @Override
    public void stopBroadcasting() throws RemoteException {
        client.stopBroadcasting();
    }

    @Override
    public void shareWifiConfig(String endpointId) throws RemoteException {
        client.shareWifiConfig(endpointId);
    }

    @Override
    public void disconnect(String endpointId) throws RemoteException {
        client.disconnect(endpointId);
    }
}
