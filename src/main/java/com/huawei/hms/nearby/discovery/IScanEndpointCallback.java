/*
 * Defines a Binder callback for scan results, with the same stub and proxy pair used for the
 * connection callback. asInterface returns the in-process object when one is registered, and
 * otherwise a proxy that parcels each call. The stub's onTransact decodes code 1 as
 * onEndpointFound, whose ScanEndpointInfo may be null, and code 2 as onEndpointLost. The proxy's
 * write order must match the stub's read order for each code.
 */
package com.huawei.hms.nearby.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IScanEndpointCallback interface.
 */
public interface IScanEndpointCallback extends IInterface {
    void onEndpointFound(String endpointId, ScanEndpointInfo info) throws RemoteException;

    void onEndpointLost(String endpointId) throws RemoteException;

    abstract class ScanEndpointCallbackStub extends Binder implements IScanEndpointCallback {
        /**
         * Registering under the descriptor is what lets queryLocalInterface return this object in
         * the same process.
         */
        public ScanEndpointCallbackStub() {
            attachInterface(this, "com.huawei.hms.nearby.discovery.IScanEndpointCallback");
        }

        public static IScanEndpointCallback getDefaultImpl() {
            return ScanEndpointCallbackProxy.sDefaultImpl;
        }

        /**
         * A null binder gives null. A local IScanEndpointCallback is returned as is, and any other
         * binder is wrapped in a new proxy.
         */
        public static IScanEndpointCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
            if (iInterface != null && iInterface instanceof IScanEndpointCallback) {
                return (IScanEndpointCallback) iInterface;
            }
            return new ScanEndpointCallbackProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            // The code in the else branch only answers with the descriptor. Numbered codes first
            // check the interface token, so a parcel from another interface throws rather than
            // being decoded.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                        // The endpoint string is followed by a presence flag; only a nonzero flag
                        // makes ScanEndpointInfo.CREATOR read the info that follows, and a zero
                        // flag passes null.
                        onEndpointFound(data.readString(), data.readInt() != 0 ? ScanEndpointInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                        onEndpointLost(data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes are left to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                return true;
            }
        }

        /**
         * Each method obtains two parcels, makes a blocking transact with flags 0, and recycles
         * both parcels in finally whatever happens.
         */
        private static class ScanEndpointCallbackProxy implements IScanEndpointCallback {
            public static IScanEndpointCallback sDefaultImpl;

            private IBinder mRemote;

            ScanEndpointCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onEndpointLost(String endpointId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    data.writeString(endpointId);
                    boolean status = mRemote.transact(2, data, reply, 0);
                    // The reply is read when the call was delivered or when no fallback is set.
                    // Only a failed transact with a fallback present re-runs the call on the
                    // default implementation.
                    if (status || ScanEndpointCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ScanEndpointCallbackStub.getDefaultImpl().onEndpointLost(endpointId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // The proxy returns the remote binder it wraps, whereas the stub returns itself.
                return mRemote;
            }

            @Override
            public void onEndpointFound(String endpointId, ScanEndpointInfo info)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    data.writeString(endpointId);
                    // The flag tells the stub whether to decode a ScanEndpointInfo, which is how a
                    // null info crosses the process boundary.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(1, data, reply, 0);
                    if (status || ScanEndpointCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ScanEndpointCallbackStub.getDefaultImpl().onEndpointFound(endpointId, info);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
