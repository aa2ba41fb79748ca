/*
 * Carrier service whose only effect is to mirror its binding state into NetPerformService. A bind
 * with the carrier service action sets the shared flag, and an unbind with that action clears it,
 * so isCarrierServiceBound reports whether such a binding is currently held.
 */
package com.ixvoza.netperform.runtime;

import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.service.carrier.CarrierIdentifier;
import android.service.carrier.CarrierService;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class NetPerformCarrierService extends CarrierService {

    private static boolean isCarrierIntent(final Intent intent) {
        return intent.getAction() != null && intent.getAction().equals("android.service.carrier.CarrierService");
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        super.onBind(intent);
        if (isCarrierIntent(intent)) {
            NetPerformService.setCarrierBound(true);
        }
        // The result of super.onBind is discarded, and callers receive an empty Binder.
        return new Binder();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (isCarrierIntent(intent)) {
            NetPerformService.setCarrierBound(false);
        }
        return super.onUnbind(intent);
    }

    @Override
    public PersistableBundle onLoadConfig(CarrierIdentifier id) {
        return null;
    }

}
