package com.lorlarex.mcare.pnmanager;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Logs the refreshed token and notifies in-process listeners.
 */
public class FcmInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("onTokenRefresh: " + refreshedToken);

        broadcastTokenRefresh();
    }

    /**
     * Notifies local listeners that the token was refreshed.
     */
    protected void broadcastTokenRefresh() {
        // The token is not put in the intent, so receivers must fetch it themselves. Their filter
        // must use this exact action.
        Intent intent = new Intent("refreshedToken");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Logger.debug("Broadcast sent (token refresh)");
    }
}
