/*
 * Acts as an invisible relay that launches a PendingIntent from its start intent and reports to a
 * listener, registered under the same proxy id, whether the user allowed Wi-Fi sharing. Callers
 * register with registerListener, then start this activity with "activity_proxy_id" and
 * "pending_intent" extras. onCreate launches with request code 0, and onActivityResult reads the
 * boolean extra "request_wifi_share". Unless that extra is present and true the listener is told
 * false; after reporting, the listener is removed and the activity finishes.
 */
package com.huawei.hms.nearby.common.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.hms.nearby.NearbyLogger;
import com.huawei.hms.nearby.framework.internal.SafeIntent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wifi alert activity proxy
 */
public class WifiShareAlertActivityProxy extends Activity {
    private static final String TAG = "WifiShareAlertActivityProxy";
    /**
     * Shared across instances so the listener registered before launch is found by id; a second
     * registration with the same id replaces the first.
     */
    private static final Map<String, WifiShareListener> listeners = new ConcurrentHashMap<>();

    private String proxyId;

    public static void registerListener(String proxyId, WifiShareListener wifiShareListener) {
        listeners.put(proxyId, wifiShareListener);
    }

    private static void notifyResult(String proxyId, boolean isAllowed) {
        WifiShareListener listener = listeners.get(proxyId);
        if (listener != null) {
            listener.onResult(isAllowed);
        } else {
            NearbyLogger.debug(TAG, "can't get listener");
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
            overridePendingTransition(0, 0);
            NearbyLogger.debug(TAG, "finish");
        } catch (Exception e) {
            NearbyLogger.error(TAG, "finish Exception");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code or a missing result intent is treated as not allowed.
        if (requestCode == 0 && data != null) {
            SafeIntent safeIntent = new SafeIntent(data);
            // Defaults to false when the extra is absent.
            boolean isAllowed = safeIntent.getBooleanExtra("request_wifi_share", false);
            NearbyLogger.debug(TAG, "onActivityResult isAllowed : " + isAllowed);
            notifyResult(proxyId, isAllowed);
        } else {
            NearbyLogger.debug(TAG, "requestCode is not 0 or data is null");
            notifyResult(proxyId, false);
        }
        // Removed on both branches, so the listener for this id hears one onActivityResult
        // outcome.
        listeners.remove(proxyId);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NearbyLogger.debug("WifiShareAlertActivityProxy", "onCreate");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            SafeIntent safeIntent = new SafeIntent(getIntent());
            proxyId = safeIntent.getStringExtra("activity_proxy_id");
            PendingIntent pendingIntent = (PendingIntent) safeIntent.getParcelableExtra("pending_intent");
            // An empty id or a missing PendingIntent ends onCreate without launching or notifying.
            if (TextUtils.isEmpty(proxyId) || pendingIntent == null) {
                NearbyLogger.error(TAG, "pendingIntent == null or mLauncherId == null");
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(), 0, null, 0, 0, 0);
        } catch (final IntentSender.SendIntentException | ClassCastException | BadParcelableException e) {
            NearbyLogger.error(TAG, e.getMessage());
            // A launch failure reports false only when an id was read, since the listener is
            // looked up by it.
            if (!TextUtils.isEmpty(proxyId)) {
                notifyResult(proxyId, false);
                listeners.remove(proxyId);
            }
            finish();
        }
    }
}
