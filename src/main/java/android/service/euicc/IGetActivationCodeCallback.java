package android.service.euicc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetActivationCodeCallback extends IInterface {
    void onSuccess(String iccid) throws RemoteException;

    abstract class Stub extends Binder implements IGetActivationCodeCallback {
        public static IGetActivationCodeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("android.service.euicc.IGetActivationCodeCallback");
                // A binder from the same process returns its local object directly. Any other
                // binder is wrapped in a Proxy that marshals calls.
                return iInterface != null && iInterface instanceof IGetActivationCodeCallback ? (IGetActivationCodeCallback) iInterface : new Proxy(binder);
            }
        }

        public static IGetActivationCodeCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IGetActivationCodeCallback {

            /**
             * One default is shared by all proxies and is used only when transact returns false.
             */
            public static IGetActivationCodeCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSuccess(String iccid) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    // The token goes first, then the string, and the receiving side must read them
                    // in that order. Flag 1 with a null reply means the caller does not wait for a
                    // result.
                    _data.writeInterfaceToken("android.service.euicc.IGetActivationCodeCallback");
                    _data.writeString(iccid);

                    // Falls back to the default implementation when the one-way call is not delivered
                    if (!this.mRemote.transact(1, _data, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess(iccid);
                    }
                } finally {
                    // Recycled in finally, so the pooled Parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
