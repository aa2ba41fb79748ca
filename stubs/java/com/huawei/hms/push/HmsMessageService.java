// Stand-in for Huawei Push Kit's HmsMessageService (the HMS Core push service is a host that can't run here):
// the service the app extends; the one delivering a token or a message calls these methods.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
