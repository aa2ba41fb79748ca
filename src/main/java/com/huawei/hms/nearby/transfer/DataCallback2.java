/*
 * Carries two callbacks, incoming data and transfer-state changes from a nearby device, across a
 * Binder connection. On the calling side, asInterface wraps a remote IBinder in the proxy, which
 * writes the interface token, the endpoint ID, a presence flag and the parcelable into a Parcel,
 * then calls transact with the method's code. On the receiving side, the stub's onTransact reads
 * those fields back in the same order and calls the abstract methods that a subclass of the stub
 * implements. The descriptor string, the transaction codes and the field order must match on both
 * sides, or the token check fails or fields are misread.
 */
package com.huawei.hms.nearby.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback is used to listen for data from connected nearby devices. Data can be bytes, files,
 * or streams.
 */
public interface DataCallback2 extends IInterface {
    /**
     * Callback triggered when a nearby device sends data.
     *
     * @param endpointId ID of a nearby device that sends data.
     * @param data Object sent by the nearby device.
     */
    void onDataReceived(String endpointId, Data data) throws RemoteException;

    /**
     * Callback triggered when the migration data status is updated.
     *
     * <p>For example, data/File is being transferred, the transmission is complete, the transmission
     * is terminated, and the transmission fails.
     *
     * @param endpointId ID of a nearby device that sends data.
     * @param transferStateUpdate Data/File transfer status.
     */
    void onTransferStateUpdate(String endpointId, TransferStateUpdate transferStateUpdate)
        throws RemoteException;

    /**
     * DataCallback2的Stub。
     */
    abstract class DataCallbackStub extends Binder implements DataCallback2 {
        /**
         * 描述接口标识
         */
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.transfer.IDataCallback";
        /**
         * These codes select the method inside onTransact and the proxy's transact calls, so
         * changing or swapping them changes the wire protocol for both sides at once.
         */
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onTransferStateUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;

        // 绑定这个接口标识，Stub就作为IDataCallback的本地对象
        public DataCallbackStub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the binder lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static DataCallback2 getDefaultImpl() {
            // Returns the proxy's static fallback, which the proxy uses only when transact reports
            // that the call was not handled.
            return DataCallbackProxy.sDefaultImpl;
        }

        /**
         * 将binder转换成接口类型
         */
        public static DataCallback2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the stub itself, so calls skip parceling entirely;
            // for a remote binder it returns null and a proxy is built instead.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // 此处直接返回的Stub的实现类，而不是DataCallbackStub的代理类
            if (iInterface != null && iInterface instanceof DataCallback2) {
                return (DataCallback2)iInterface;
            }
            return new DataCallbackProxy(obj);
        }

        /**
         * 返回这个的原生binder，即当前Stub类
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * ipc调用到的执行函数，实际上即在这个函数内部，完成接口方法的执行。这里包含了函数参数的反序列化
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query by writing the interface name into the reply.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataReceived: {
                    // Checks the token written by writeInterfaceToken in the proxy; on a mismatch
                    // it throws before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String endpointId = data.readString();
                    com.huawei.hms.nearby.transfer.Data data0;
                    // The int mirrors the proxy's flag: 1 means a Data object follows and is read
                    // by Data.CREATOR (id, type, then type-specific fields), while 0 means the
                    // caller passed null.
                    if ((0 != data.readInt())) {
                        data0 =
                            com.huawei.hms.nearby.transfer.Data.CREATOR.createFromParcel(data);
                    } else {
                        data0 = null;
                    }
                    onDataReceived(endpointId, data0);
                    // Marks the reply as successful so the proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferStateUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    String endpointId = data.readString();
                    com.huawei.hms.nearby.transfer.TransferStateUpdate transferStateUpdate;
                    if ((0 != data.readInt())) {
                        transferStateUpdate =
                            com.huawei.hms.nearby.transfer.TransferStateUpdate.CREATOR.createFromParcel(data);
                    } else {
                        transferStateUpdate = null;
                    }
                    onTransferStateUpdate(endpointId, transferStateUpdate);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here are passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * DataCallbackStub的代理类。代理作为调用的发出者，所以接口的调用放在了代理类中。
         *
         * 代理类去操作binder，完成ipc调用
         */
        private static class DataCallbackProxy implements DataCallback2 {
            // 默认接口实现类
            public static DataCallback2 sDefaultImpl;

            private IBinder remote;

            /**
             * 传入原始的binder对象
             */
            DataCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * 返回原始的binder对象
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDataReceived(String endpointId, Data data) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block, so
                // they are released even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(endpointId);
                    if ((data != null)) {
                        _data.writeInt(1);
                        // Writes Data with flags 0; for FILE and STREAM types this puts a
                        // ParcelFileDescriptor into the parcel, not the content.
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_onDataReceived, _data, _reply, 0);
                    // When transact returns false and a default implementation is set, the call is
                    // handed to it with the original arguments and the reply is never read.
                    if ((!_status) && (getDefaultImpl() != null)) {
                        getDefaultImpl().onDataReceived(endpointId, data);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply; after
                    // writeNoException it simply returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTransferStateUpdate(String endpointId,
                TransferStateUpdate transferStateUpdate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(endpointId);
                    if ((transferStateUpdate != null)) {
                        _data.writeInt(1);
                        // Uses the same flag-then-object layout as onDataReceived, matching the
                        // read in the stub's second case.
                        transferStateUpdate.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status =
                        remote.transact(TRANSACTION_onTransferStateUpdate, _data, _reply, 0);
                    if ((!_status) && (getDefaultImpl() != null)) {
                        getDefaultImpl().onTransferStateUpdate(endpointId, transferStateUpdate);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
