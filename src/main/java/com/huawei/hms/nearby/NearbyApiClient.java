/*
 * Exposes Nearby discovery, connection, data transfer and Wi-Fi share operations through a lazily
 * created singleton. Each method passes its arguments unchanged to the NearbyServiceProxy taken
 * from HmsServiceConnector. It returns that proxy's result code, or lets its RemoteException
 * propagate. The proxy is fetched only once, in the constructor. So the context and package name
 * given on the first getInstance call fix the connector for the whole process, and later arguments
 * have no effect.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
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
 * Process-wide singleton that forwards Nearby calls directly to the NearbyServiceProxy of HmsServiceConnector,
 * calling its methods in-process rather than through a remote binder.
 */
public class NearbyApiClient extends HuaweiApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile NearbyApiClient instance;
    /**
     * The same api name is used by NearbyClient.
     */
    private static final Api NEARBY_API = new Api<>("nearby.connectin.api");
    private static final NearbyClientBuilder CALLBACK = new NearbyClientBuilder();
    /**
     * Despite its name, this proxy serves every operation below, not only Wi-Fi share.
     */
    private NearbyServiceProxy wifiShareClient;

    private NearbyApiClient(Context context, String nearbyPackageName) {
        super(context, NEARBY_API, null, CALLBACK, 60700300);
        this.wifiShareClient = HmsServiceConnector.getInstance(context, nearbyPackageName).getNearbyApi();
    }

    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two racing first callers from each building an instance.
     */
    public static NearbyApiClient getInstance(Context context, String nearbyPackageName) {
        if (instance == null) {
            synchronized (NearbyApiClient.class) {
                if (instance == null) {
                    instance = new NearbyApiClient(context, nearbyPackageName);
                }
            }
        }
        return instance;
    }

    public int cancelDataTransfer(long dataId) throws RemoteException {
        return wifiShareClient.cancelDataTransfer(dataId);
    }

    public int startScan(String serviceId, IScanEndpointCallback listener, ScanOption policy)
        throws RemoteException {
        return wifiShareClient.startScan(serviceId, listener, policy);
    }

    public int acceptConnect(String endpointId, DataCallback2 listener) throws RemoteException {
        return wifiShareClient.acceptConnect(endpointId, listener);
    }

    public int requestConnect(String endpointName, String endpointId, IConnectCallback listener) throws RemoteException {
        return wifiShareClient.requestConnect(endpointName, endpointId, listener);
    }

    public int startBroadcasting(String endpointName, String serviceId, IConnectCallback listener, BroadcastOption
        policy) throws RemoteException {
        return wifiShareClient.startBroadcasting(endpointName, serviceId, listener, policy);
    }

    public int requestConnectWithOption(String endpointName, String endpointId, IConnectCallback listener, ConnectOption
        policy) throws RemoteException {
        return wifiShareClient.requestConnectWithOption(endpointName, endpointId, listener, policy);
    }

    public int sendData(List<String> endpointList, Data data)
        throws RemoteException {
        return wifiShareClient.sendData(endpointList, data);
    }

    /**
     * Unregistering is done by asking the proxy to disconnect all endpoints. Like the other calls,
     * this first goes through the proxy's service-status check.
     */
    public void unregisterClient() throws RemoteException {
        wifiShareClient.disconnectAll();
    }

    public void disconnect(String endpointId) throws RemoteException {
        wifiShareClient.disconnect(endpointId);
    }

    public void handleWifiShare(String authDeviceName, IWifiShareCallback proxyCallback)
        throws RemoteException {
        wifiShareClient.handleWifiShare(authDeviceName, proxyCallback);
    }

    public int rejectConnect(String endpointId) throws RemoteException {
        return wifiShareClient.rejectConnect(endpointId);
    }

    /**
     * Returns the proxy's single ConnectionStateManager, the same object the proxy tells to
     * restore or drop state as the service comes and goes.
     */
    public ConnectionStateManager getFrameworkHelper() {
        return wifiShareClient.getFrameworkHelper();
    }

    public void registerWifiShare() throws RemoteException {
        wifiShareClient.registerWifiShare();
    }

    public void stopBroadcasting(String serviceId) throws RemoteException {
        wifiShareClient.stopBroadcasting(serviceId);
    }

    public void unregisterWifiShare() throws RemoteException {
        wifiShareClient.unregisterWifiShare();
    }

    public void stopScan(String serviceId) throws RemoteException {
        wifiShareClient.stopScan(serviceId);
    }

}
