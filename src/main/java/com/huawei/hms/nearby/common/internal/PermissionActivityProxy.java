/*
 * Acts as an invisible relay that launches a PendingIntent taken from its start intent and passes
 * the permission result that comes back to a listener registered beforehand under the same proxy
 * id. A caller first calls registerListener with an id, then starts this activity with that id
 * under "activity_proxy_id" and the PendingIntent under "pending_intent". onCreate starts the
 * intent sender with request code 0. onActivityResult, or a launch failure, then hands granted and
 * denied lists with an error code to the listener, removes it from the shared static map and
 * finishes.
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * permission activity proxy
 */
public class PermissionActivityProxy extends Activity {
    /**
     * Static and concurrent so a listener registered from other code before launch is still found
     * by the activity instance; putting an existing id again replaces the earlier listener.
     */
    private static final Map<String, PermissionListener> listeners = new ConcurrentHashMap<>();

    private String proxyId;

    public static void registerListener(String proxyId, PermissionListener listener) {
        listeners.put(proxyId, listener);
    }

    private static void notifyResult(String proxyId, List<String> grantedPermissions,
            List<String> deniedPermissions, int errorCode) {
        PermissionListener listener = listeners.get(proxyId);
        if (listener != null) {
            listener.onResult(grantedPermissions, deniedPermissions, errorCode);
        } else {
            NearbyLogger.debug("PermissionActivityProxy", "can't get listener");
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
            // Called right after super.finish() with zero animations so the proxy closes without a
            // visible transition.
            overridePendingTransition(0, 0);
            NearbyLogger.debug("PermissionActivityProxy", "finish");
        } catch (Exception e) {
            NearbyLogger.error("PermissionActivityProxy", "finish Exception");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NearbyLogger.debug("PermissionActivityProxy", "onActivityResult");
        switch (requestCode) {
            case 0:
                int errorCode = 0;
                SafeIntent safeIntent = new SafeIntent(data);
                String[] grantedArray = safeIntent.getStringArrayExtra("granted_permissions");
                String[] deniedArray = safeIntent.getStringArrayExtra("denied_permissions");
                List<String> grantedPermissions;
                List<String> deniedPermissions;

                // Both arrays must be present; if either is missing, both lists are reported empty
                // with error code -1, even when the other array was sent.
                if (grantedArray != null && deniedArray != null) {
                    grantedPermissions = Arrays.asList(grantedArray);
                    deniedPermissions = Arrays.asList(deniedArray);
                } else {
                    grantedPermissions = Collections.emptyList();
                    deniedPermissions = Collections.emptyList();
                    errorCode = -1;
                }
                notifyResult(proxyId, grantedPermissions, deniedPermissions, errorCode);
                // Removed after notifying so the listener for this id is called once and the
                // static map does not keep holding it.
                listeners.remove(proxyId);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NearbyLogger.debug("PermissionActivityProxy", "onCreate");
        super.onCreate(savedInstanceState);
        // The translucent status and not-touchable flags let the proxy sit over the caller without
        // taking touches while the launched screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            SafeIntent safeIntent = new SafeIntent(getIntent());
            proxyId = safeIntent.getStringExtra("activity_proxy_id");
            PendingIntent pendingIntent = (PendingIntent) safeIntent.getParcelableExtra("pending_intent");
            // Returns without launching or notifying when the id is empty or the PendingIntent is
            // missing.
            if (TextUtils.isEmpty(proxyId) || pendingIntent == null) {
                NearbyLogger.error("PermissionActivityProxy", "pendingIntent == null or mLauncherId == null");
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(), 0, null, 0, 0, 0);
        } catch (final ClassCastException | BadParcelableException | IntentSender.SendIntentException e) {
            NearbyLogger.error("PermissionActivityProxy", e.getMessage());
            if (!TextUtils.isEmpty(proxyId)) {
                // On a failed cast, a bad parcel or a send failure, the listener gets empty lists
                // and -1, but only when an id was read to look it up.
                notifyResult(proxyId, Collections.<String>emptyList(), Collections.<String>emptyList(), -1);
                listeners.remove(proxyId);
            }
            finish();
        }
    }
}
