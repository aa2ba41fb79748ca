package android.service.euicc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarrierEuiccProvisioningService extends IInterface {
    void getActivationCodeForEid(String iccid, IGetActivationCodeCallback callback) throws RemoteException;

    void getActivationCode(IGetActivationCodeCallback callback) throws RemoteException;

    /**
     * The descriptor must match the token callers write, because enforceInterface rejects a
     * mismatch.
     */
    abstract class Stub extends Binder implements ICarrierEuiccProvisioningService {
        public Stub() {
            this.attachInterface(this, "android.service.euicc.ICarrierEuiccProvisioningService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION
            if (code != 1598968902) {
                switch (code) {
                    // Codes 1 and 2 are the wire contract. Code 1 carries only a callback binder.
                    // Code 2 carries a string, then the binder, and they are read in that order.
                    case 1:
                        data.enforceInterface("android.service.euicc.ICarrierEuiccProvisioningService");
                        this.getActivationCode(IGetActivationCodeCallback.Stub.asInterface(data.readStrongBinder()));
                        // No reply is written for these calls.
                        return true;
                    case 2:
                        data.enforceInterface("android.service.euicc.ICarrierEuiccProvisioningService");
                        this.getActivationCodeForEid(data.readString(), IGetActivationCodeCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the descriptor query, so clients can check which interface this binder
                // implements.
                reply.writeString("android.service.euicc.ICarrierEuiccProvisioningService");
                return true;
            }
        }
    }
}
