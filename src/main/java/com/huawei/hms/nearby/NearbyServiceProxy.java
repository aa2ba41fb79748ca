/*
 * Stands between the SDK and the Nearby service object that HmsServiceConnector supplies through
 * onServiceAvailable. On arrival it registers a local client binder with that service, and it
 * forwards every Nearby call under serviceLock. Each forwarded call first runs checkServiceStatus.
 * Until one check passes, that check can demand an HMS update. Otherwise, off the UI thread, it
 * starts a connect and waits up to 20 seconds for the service. Scanning and broadcasting also run
 * checkServicePermission, which requests the HMS package's missing permissions and blocks until
 * they are answered. onServiceUnavailable drops the service and tells the ConnectionStateManager;
 * onServiceAvailable wakes waiters and has it restore state.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.common.internal.PermissionResult;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.framework.internal.FrameworkException;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback2;
import com.huawei.hms.nearby.wifishare.IWifiShareCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.HMSPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NearbyServiceProxy implements INearbyService, HmsServiceConnector.ServiceConnectionListener {

    private static final String TAG = "NearbyServiceProxy";

    /**
     * Base permissions checked on every API level from 23; checkServicePermission adds more on API
     * 29 and 31.
     */
    private static final List<String> PERMISSIONS = Collections.unmodifiableList(
        Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"));

    /**
     * Sent with clientBinder each time a service becomes available.
     */
    private AppAuthInfo appAuthInfo;

    private Context context;

    /**
     * Null until onServiceAvailable, and set back to null by onServiceUnavailable or by a failed
     * registration. It is read and written only under serviceLock.
     */
    private INearbyService service = null;

    /**
     * One binder per proxy identifies this client to the service, both when connecting and when
     * disconnecting.
     */
    private final IBinder clientBinder = new Binder();

    private ConnectionStateManager frameworkHelper;

    /**
     * Guards service and hmsChecked. It is also the monitor that checkServiceStatus waits on and
     * onServiceAvailable notifies.
     */
    private final Object serviceLock = new Object();

    /**
     * Monitor shared by the permission wait loop and the two permission listeners.
     */
    private final Object permissionLock = new Object();

    /**
     * Becomes true only when a status check gets past the update test. While an update is
     * required, every call repeats the test and throws.
     */
    private boolean hmsChecked = false;

    public NearbyServiceProxy(Context context, AppAuthInfo appAuthInfo) {
        this.appAuthInfo = appAuthInfo;
        this.context = context;
        // The helper is given this proxy at construction, so it can work with the same object that
        // later signals service availability.
        frameworkHelper = new ConnectionStateManager(context, this);
    }

    /**
     * Callback for the HMS download; it logs whether the result was 0.
     */
    private static void logHmsUpdate(final int result) {
        NearbyLogger.debug(TAG, "update hms is " + (result == 0));
    }

    /**
     * Sets the flag and notifies under permissionLock, so the loop in checkServicePermission sees
     * the change and exits.
     */
    private void onPermissionGranted(AtomicBoolean isPermissionsGranted, PermissionResult permissionResult) {
        synchronized (permissionLock) {
            isPermissionsGranted.set(true);
            permissionLock.notifyAll();
            NearbyLogger.debug(TAG, "Syn Check Service Permission Success");
            NearbyLogger.debug(TAG, "resultCode : " + permissionResult.getResultCode());
            NearbyLogger.debug(TAG, "GrantedPermissions : " + Arrays.toString(permissionResult.getGrantedPermissions().toArray(new String[0])));
            NearbyLogger.debug(TAG, "DeniedPermissions : " + Arrays.toString(permissionResult.getDeniedPermissions().toArray(new String[0])));
        }
    }

    /**
     * Sets the same flag as success, so a failed request also ends the wait; the waiting caller
     * cannot tell the two apart.
     */
    private void onPermissionFailed(AtomicBoolean isPermissionsGranted, Exception e) {
        if (e instanceof ApiException) {
            NearbyLogger.debug(TAG, "resultCode : " + ((ApiException)e).getStatusCode());
        }
        synchronized (permissionLock) {
            isPermissionsGranted.set(true);
            permissionLock.notifyAll();
            NearbyLogger.debug(TAG, "Syn Check Service Permission Failure");
        }
    }

    /**
     * Blocks a calling thread other than the UI thread until the permission request for the HMS
     * package finishes, whether
     * it succeeds or fails. If every permission is already held, nothing is requested and it
     * returns at once.
     */
    private void checkServicePermission() {
        NearbyLogger.debug(TAG, "synCheckServicePermission");
        // Below API 23 permissions are granted at install time, so nothing is checked.
        if (Build.VERSION.SDK_INT < 23) {
            NearbyLogger.debug(TAG, "android api level is lower M, just granted.");
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // Checks the HMS package's permissions, not the calling app's.
        String packageName = HMSPackageManager.getInstance(this.context).getHMSPackageName();
        synchronized (permissionLock) {
            List<String> permissionsNotGranted = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permission);
                }
            }
            // Background location exists only from API 29.
            if (Build.VERSION.SDK_INT >= 29 &&
                packageManager.checkPermission("android.permission.ACCESS_BACKGROUND_LOCATION", packageName) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }

            // Example: on API 31 with nothing granted, the list holds the 4 base permissions,
            // background location and these 3 Bluetooth ones, 8 in all.
            if (Build.VERSION.SDK_INT >= 31) {
                if (packageManager.checkPermission("android.permission.BLUETOOTH_SCAN", packageName) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add("android.permission.BLUETOOTH_SCAN");
                }
                if (packageManager
                        .checkPermission("android.permission.BLUETOOTH_ADVERTISE", packageName) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add("android.permission.BLUETOOTH_ADVERTISE");
                }
                if (packageManager
                        .checkPermission("android.permission.BLUETOOTH_CONNECT", packageName) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add("android.permission.BLUETOOTH_CONNECT");
                }
            }
            NearbyLogger.debug(TAG, "permissionsNotGranted : " + Arrays.toString(permissionsNotGranted.toArray(new String[0])));
            if (!permissionsNotGranted.isEmpty()) {
                AtomicBoolean isPermissionsGranted = new AtomicBoolean(false);
                // Both listeners set the same flag, so whichever one fires ends the wait below.
                NearbyClientFactory.createEngine(context).requestPermissions(permissionsNotGranted)
                    .addOnSuccessListener(permissionResult -> onPermissionGranted(isPermissionsGranted, permissionResult))
                    .addOnFailureListener(e -> onPermissionFailed(isPermissionsGranted, e));
                // Block until the permission request reports success or failure. The UI thread
                // does not wait, since the listeners are delivered on it.
                while (!isPermissionsGranted.get() && Looper.myLooper() != Looper.getMainLooper()) {
                    try {
                        // wait releases permissionLock so a listener can enter it, but any
                        // serviceLock the caller holds stays held. An interrupt is only logged,
                        // and the loop waits again until the flag is set.
                        permissionLock.wait();
                    } catch (InterruptedException e) {
                        NearbyLogger.debug(TAG, "Syn Check Service Permission InterruptedException");
                    }
                }
            }
        }
    }

    /**
     * Throws FrameworkException unless a service is bound. Status 8 means an update download began
     * or the service is still missing; status 10 means no update page could be shown, or the call
     * came on the UI thread while unbound. Callers already hold serviceLock; the reentrant monitor
     * lets this block nest, and wait releases it fully so onServiceAvailable can enter.
     */
    private void checkServiceStatus() throws FrameworkException {
        synchronized (serviceLock) {
            try {
                // If downloadHmsIfNeeded returns true, status 8 is thrown; if it returns false,
                // status 10.
                if (!hmsChecked && VerUpgradeHelper.getInstance().isUpdateRequired(context)) {
                    NearbyLogger.debug(TAG, "Need update Hms core.");
                    if (VerUpgradeHelper.getInstance().downloadHmsIfNeeded(context, result -> logHmsUpdate(result))) {
                        throw new FrameworkException(new Status(8, "Need update HMS Framework."));
                    } else {
                        throw new FrameworkException(
                            new Status(10, "update failed, because no activity incoming, can't pop update page"));
                    }
                }
                // Reached only when no update is required.
                hmsChecked = true;
                if (service == null) {
                    NearbyLogger.debug(TAG, "binder null, start to wait.");
                    // The UI thread must not block for up to 20 seconds, so it fails fast instead.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new FrameworkException(new Status(10, "can't call this api on ui thread."));
                    }
                    HmsServiceConnector.getInstance(context, "nearby.getNearbyService").connect();
                    // Waits once, with no loop: a notify, a timeout or a spurious wakeup all fall
                    // through to the null check below.
                    serviceLock.wait(20000L);
                }
            } catch (InterruptedException e) {
                // The interrupt is swallowed; the null check below decides the outcome.
                NearbyLogger.debug(TAG, "Syn Check Service Status InterruptedException");
            }
            // Catches a timeout, an interrupt and a failed registration alike.
            if (service == null) {
                throw new FrameworkException(new Status(8, "can't get Nearby Service."));
            }
        }
    }

    @Override
    public int cancelDataTransfer(long dataId) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_TRANS][SDK]" + "cancelDataTransfer(), dataId=" + dataId);
            checkServiceStatus();
            return service.cancelDataTransfer(dataId);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public int startScan(String serviceId, IScanEndpointCallback listener, ScanOption policy) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_DISC][SDK]" + "startScan(), serviceId=" + serviceId);
            checkServiceStatus();
            NearbyLogger.debug(TAG, "synCheckServiceStatus end");
            // Only scanning and broadcasting also need permissions, and they check them after the
            // service check. A permission wait therefore happens while serviceLock is held.
            checkServicePermission();
            NearbyLogger.debug(TAG, "synCheckServicePermission end");
            return service.startScan(serviceId, listener, policy);
        }
    }

    @Override
    public int acceptConnect(String endpointId, DataCallback2 listener) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_CONN][SDK]" + "acceptConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return service.acceptConnect(endpointId, listener);
        }
    }

    @Override
    public int requestConnect(String endpointName, String endpointId, IConnectCallback listener) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_CONN][SDK]" + "requestConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return service.requestConnect(endpointName, endpointId, listener);
        }
    }

    @Override
    public int startBroadcasting(String endpointName, String serviceId, IConnectCallback listener, BroadcastOption policy)
        throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_DISC][SDK]" + "startBroadcasting(), serviceId=" + serviceId);
            checkServiceStatus();
            NearbyLogger.debug(TAG, "synCheckServiceStatus end");
            checkServicePermission();
            NearbyLogger.debug(TAG, "synCheckServicePermission end");
            return service.startBroadcasting(endpointName, serviceId, listener, policy);
        }
    }

    @Override
    public int requestConnectWithOption(String endpointName, String endpointId, IConnectCallback listener, ConnectOption policy)
        throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_CONN][SDK]" + "requestConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return service.requestConnectWithOption(endpointName, endpointId, listener, policy);
        }
    }

    @Override
    public int sendData(List<String> endpointList, Data data) throws RemoteException {
        synchronized (serviceLock) {
            // data must be non-null, because its id is read for logging before the status check
            // runs.
            NearbyLogger.info(TAG, "[NEARBY_TRANS][SDK]" + "sendData(), dataId=" + data.getId());
            checkServiceStatus();
            return service.sendData(endpointList, data);
        }
    }

    /**
     * Tells the old service this client is leaving. A failure there is only logged, and service is
     * cleared either way. The helper is told outside the lock.
     */
    @Override
    public void onServiceUnavailable() {
        synchronized (serviceLock) {
            try {
                if (this.service != null) {
                    this.service.onClientDisconnected(clientBinder);
                }
            } catch (RemoteException e) {
                NearbyLogger.debug(TAG, "unregisterClient error, " + e.getMessage());
            }
            this.service = null;
        }
        frameworkHelper.handleServiceDisconnected();
    }

    @Override
    public void onClientConnected(IBinder clientBinder, AppAuthInfo appAuthInfo) throws RemoteException {}

    /**
     * Stores the service, registers this client and wakes any waiting status check. If
     * registration fails, service is cleared but waiters are still notified, so they throw status
     * 8 instead of waiting the full 20 seconds. restoreAll runs after the lock is released, even
     * when registration failed.
     */
    @Override
    public void onServiceAvailable(INearbyService service) {
        synchronized (serviceLock) {
            try {
                this.service = service;
                this.service.onClientConnected(clientBinder, appAuthInfo);
                serviceLock.notifyAll();
                NearbyLogger.debug(TAG, "get service right, notifyAll wait.");
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "registerClient error, " + e.getMessage());
                this.service = null;
                serviceLock.notifyAll();
            }
        }
        frameworkHelper.restoreAll();
    }

    @Override
    public void handleWifiShare(String authDeviceName, IWifiShareCallback proxyCallback)
        throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_WIFISHARE][SDK]" + "handleWifiShare()");
            checkServiceStatus();
            service.handleWifiShare(authDeviceName, proxyCallback);
        }
    }

    @Override
    public int rejectConnect(String endpointId) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_CONN][SDK]" + "rejectConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return service.rejectConnect(endpointId);
        }
    }

    @Override
    public void registerWifiShare() throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_WIFISHARE][SDK]" + "registerWifiShare()");
            checkServiceStatus();
            service.registerWifiShare();
        }
    }

    @Override
    public void onClientDisconnected(IBinder clientBinder) throws RemoteException {
    }

    @Override
    public void unregisterWifiShare() throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_WIFISHARE][SDK]" + "unregisterWifiShare()");
            checkServiceStatus();
            service.unregisterWifiShare();
        }
    }

    @Override
    public void disconnectAll() throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_DISC][SDK]" + "disconnectAll()");
            checkServiceStatus();
            service.disconnectAll();
        }
    }

    @Override
    public void stopBroadcasting(String serviceId) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_DISC][SDK]" + "stopBroadcasting(), serviceId=" + serviceId);
            checkServiceStatus();
            service.stopBroadcasting(serviceId);
        }
    }

    public ConnectionStateManager getFrameworkHelper() {
        return frameworkHelper;
    }

    @Override
    public void disconnect(String endpointId) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_CONN][SDK]" + "disconnect(), endpointId=" + endpointId);
            checkServiceStatus();
            service.disconnect(endpointId);
        }
    }

    @Override
    public void stopScan(String serviceId) throws RemoteException {
        synchronized (serviceLock) {
            NearbyLogger.info(TAG, "[NEARBY_DISC][SDK]" + "stopScan(), serviceId=" + serviceId);
            checkServiceStatus();
            service.stopScan(serviceId);
        }
    }
}
