package com.huawei.hms.nearby.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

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
 * Interface of the HMS Core nearby service that the SDK binds to. Methods that return an int
 * return a status code, 0 for success.
 */
public interface INearbyService extends IInterface {
    void onClientConnected(IBinder clientBinder, AppAuthInfo appAuthInfo) throws RemoteException;

    void onClientDisconnected(IBinder clientBinder) throws RemoteException;

    int startBroadcasting(String endpointName, String serviceId, IConnectCallback callback,
                          BroadcastOption option) throws RemoteException;

    void stopBroadcasting(String serviceId) throws RemoteException;

    int startScan(String serviceId, IScanEndpointCallback callback, ScanOption option) throws RemoteException;

    void stopScan(String serviceId) throws RemoteException;

    int requestConnect(String endpointName, String endpointId, IConnectCallback callback) throws RemoteException;

    int requestConnectWithOption(String endpointName, String endpointId, IConnectCallback callback,
                                 ConnectOption option) throws RemoteException;

    int acceptConnect(String endpointId, DataCallback2 callback) throws RemoteException;

    int rejectConnect(String endpointId) throws RemoteException;

    void disconnect(String endpointId) throws RemoteException;

    void disconnectAll() throws RemoteException;

    int sendData(List<String> endpointIds, Data data) throws RemoteException;

    int cancelDataTransfer(long dataId) throws RemoteException;

    void registerWifiShare() throws RemoteException;

    void unregisterWifiShare() throws RemoteException;

    void handleWifiShare(String authDeviceName, IWifiShareCallback callback) throws RemoteException;

    /**
     * Base of a service implementation. The service is reached in the client's own process: a
     * binder from another process is not unmarshalled, and asInterface returns null for it.
     */
    abstract class Stub extends Binder implements INearbyService {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.common.INearbyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INearbyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INearbyService ? (INearbyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
