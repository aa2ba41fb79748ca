/*
 * Passes push-messaging user identifiers and push payloads into the SDK, returning false without
 * doing anything until the SDK is initialized. updateUser stores the vuid, and stores the msisdn
 * only if a valid vuid was stored. forwardPushBundle hands SDK-recognized bundles to one shared
 * forwarder while data collection is active. Both methods time their work and trace the result in
 * a finally block, so a thrown exception is still traced.
 */
package com.ixvoza.netperform;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdk.core.NetPerformManager;
import com.sdk.messaging.airship.UAirshipUser;
import com.sdk.push.PushBundleHelper;
import com.sdk.push.PushForwarder;
import com.sdk.util.trace.PerformanceTracer;

public class UAirshipConnector {
    private static PushForwarder pushForwarder = new PushForwarder();

    public static boolean updateUser(@NonNull String vuid, @Nullable String msisdn) {
        if (!NetPerformManager.isInitialized()) {
            return false;
        }
        boolean res = false;
        long tStart = PerformanceTracer.timestamp();
        try {
            if (vuid != null && isValidValue(vuid)) {
                UAirshipUser.updateVuid(vuid);
                res = true;
                // An invalid msisdn is skipped silently, and the result stays true because the
                // vuid was already stored.
                if (msisdn != null && isValidValue(msisdn)) {
                    UAirshipUser.updateMsisdn(msisdn);
                }
            }
        } finally {
            PerformanceTracer.traceResult("UAConnector", "updateUser", "res=" + res, tStart, PerformanceTracer.timestamp());
        }
        return res;
    }

    private static boolean isValidValue(String str) {
        // Rejects blank or whitespace-only values, while the 128 cap counts untrimmed length, so "
        // a  " passes with length 5.
        return str.trim().length() > 0 && str.length() <= 128;
    }

    public static boolean forwardPushBundle(@NonNull Bundle bundle) {
        if (!NetPerformManager.isInitialized() || NetPerformContext.isDisabledRemotely()) {
            return false;
        }
        boolean res = false;
        long tStart = PerformanceTracer.timestamp();
        try {
            if (NetPerformContext.isDataCollectionActive() && bundle != null) {
                if (PushBundleHelper.isSdkBundle(bundle)) {
                    pushForwarder.forward(bundle);
                    res = true;
                }
            }
        } finally {
            PerformanceTracer.traceResult("UAConnector", "forwardPushBundle", "res=" + res, tStart, PerformanceTracer.timestamp());
        }
        return res;
    }
}
