package com.huawei.hms.nearby.wifishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the nearby service reports the result of a Wi-Fi share to.
 */
public interface IWifiShareCallback extends IInterface {
    void onWifiShareResult(String endpointId, int statusCode) throws RemoteException;

    /**
     * Base of a callback implementation, reached by the service in the same process.
     */
    abstract class Stub extends Binder implements IWifiShareCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.wifishare.IWifiShareCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
