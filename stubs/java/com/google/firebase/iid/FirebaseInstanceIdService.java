// Stand-in for the old Firebase Instance ID service (firebase-iid isn't served here): the service the
// pnmanager library extends; whoever refreshes the token calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
