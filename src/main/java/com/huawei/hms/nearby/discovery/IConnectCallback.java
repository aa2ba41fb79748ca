/*
 * Defines a Binder callback for connection events, plus the plumbing that carries those calls
 * between processes. asInterface turns an IBinder into an IConnectCallback: it returns the local
 * object when the binder lives in this process, and otherwise wraps the binder in a proxy. The
 * proxy packs each call into a Parcel under a numbered transaction code. On the receiving side the
 * stub's onTransact unpacks the parcel in the same field order and calls the abstract method the
 * subclass implements. Codes 1 to 4 map to onConnectionInitiated, onBandwidthChanged,
 * onDisconnected and onConnectionResult, and both sides must agree on the codes and on the layout
 * of each parcel.
 */
package com.huawei.hms.nearby.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IConnectCallback interface.
 */
public interface IConnectCallback extends IInterface {
    void onConnectionInitiated(String remoteEndpointId, ConnectInfo connectInfo)
        throws RemoteException;

    void onBandwidthChanged(String remoteEndpointId, int medium, ChannelPolicy policy)
        throws RemoteException;

    void onDisconnected(String remoteEndpointId) throws RemoteException;

    void onConnectionResult(String remoteEndpointId, int statusCode) throws RemoteException;

    /**
     * Subclasses implement the four callbacks. The constructor registers this object under the
     * descriptor string so that queryLocalInterface can find it in the same process.
     */
    abstract class ConnectCallbackStub extends Binder implements IConnectCallback {
        public ConnectCallbackStub() {
            attachInterface(this, "com.huawei.hms.nearby.discovery.IConnectCallback");
        }

        /**
         * Returns the proxy class's static fallback, which is null unless something assigns it.
         * Proxies call it only when transact returns false.
         */
        public static IConnectCallback getDefaultImpl() {
            return ConnectCallbackProxy.sDefaultImpl;
        }

        /**
         * A null binder gives null. A binder whose local interface is an IConnectCallback is
         * returned directly, so in-process callers skip parceling altogether.
         */
        public static IConnectCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface =
                    iBinder.queryLocalInterface("com.huawei.hms.nearby.discovery.IConnectCallback");
            if (iInterface != null && iInterface instanceof IConnectCallback) {
                return (IConnectCallback) iInterface;
            }
            return new ConnectCallbackProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            // The code handled in the else branch only replies with the descriptor string. Each
            // numbered case first calls enforceInterface against the token the proxy wrote, so a
            // parcel meant for another interface throws instead of being misread.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IConnectCallback");
                        // The parcel holds the endpoint string, then a presence flag: 0 means the
                        // ConnectInfo is null, and any other value means its fields follow and are
                        // read by ConnectInfo.CREATOR.
                        onConnectionInitiated(data.readString(), data.readInt() != 0 ? ConnectInfo.CREATOR.createFromParcel(data) : null);
                        // writeNoException marks success, so the proxy's reply.readException
                        // returns without throwing.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IConnectCallback");
                        // The layout is endpoint string, medium int, presence flag, then the
                        // ChannelPolicy's single int, matching the write order in the proxy's
                        // onBandwidthChanged.
                        onBandwidthChanged(data.readString(), data.readInt(), data.readInt() != 0 ? ChannelPolicy.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IConnectCallback");
                        onDisconnected(data.readString());
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.huawei.hms.nearby.discovery.IConnectCallback");
                        onConnectionResult(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes other than 1 to 4 fall through to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.huawei.hms.nearby.discovery.IConnectCallback");
                return true;
            }
        }

        /**
         * Wraps a remote binder. Each method obtains two pooled parcels, writes the interface
         * token and the arguments, and makes a blocking call with flags 0. Both parcels are
         * recycled in finally, even when the call throws.
         */
        private static class ConnectCallbackProxy implements IConnectCallback {
            public static IConnectCallback sDefaultImpl;

            private IBinder mRemote;

            ConnectCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onDisconnected(String remoteEndpointId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IConnectCallback");
                    data.writeString(remoteEndpointId);
                    // If transact returns false and a default implementation is set, the call is
                    // re-run on that object and the reply is skipped. Otherwise readException
                    // rethrows any exception the stub reported.
                    boolean status = mRemote.transact(3, data, reply, 0);
                    if (!status) {
                        if (IConnectCallback.ConnectCallbackStub.getDefaultImpl() != null) {
                            IConnectCallback.ConnectCallbackStub.getDefaultImpl()
                                    .onDisconnected(remoteEndpointId);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionResult(String remoteEndpointId, int statusCode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IConnectCallback");
                    data.writeString(remoteEndpointId);
                    data.writeInt(statusCode);
                    boolean status = mRemote.transact(4, data, reply, 0);
                    if (!status) {
                        if (IConnectCallback.ConnectCallbackStub.getDefaultImpl() != null) {
                            IConnectCallback.ConnectCallbackStub.getDefaultImpl()
                                    .onConnectionResult(remoteEndpointId, statusCode);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Unlike the stub, which returns itself, the proxy returns the remote binder it
                // wraps.
                return mRemote;
            }

            @Override
            public void onConnectionInitiated(String remoteEndpointId, ConnectInfo connectInfo)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IConnectCallback");
                    data.writeString(remoteEndpointId);
                    // The 1/0 flag must come before the object so that the stub's readInt knows
                    // whether a ConnectInfo follows.
                    if (connectInfo != null) {
                        data.writeInt(1);
                        connectInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(1, data, reply, 0);
                    // This is the same fallback rule as in the other proxy methods, written as one
                    // condition: read the reply when the call was delivered or when no default
                    // implementation exists.
                    if (status || ConnectCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ConnectCallbackStub.getDefaultImpl().onConnectionInitiated(remoteEndpointId, connectInfo);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBandwidthChanged(String remoteEndpointId, int medium, ChannelPolicy policy)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IConnectCallback");
                    data.writeString(remoteEndpointId);
                    data.writeInt(medium);
                    if (policy != null) {
                        data.writeInt(1);
                        policy.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 must match case 2 in onTransact; a mismatch would run a different
                    // callback on misread data.
                    boolean status = mRemote.transact(2, data, reply, 0);
                    if (!status) {
                        if (ConnectCallbackStub.getDefaultImpl() != null) {
                            ConnectCallbackStub.getDefaultImpl().onBandwidthChanged(remoteEndpointId, medium, policy);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
