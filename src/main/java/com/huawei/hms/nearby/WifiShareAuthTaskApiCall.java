/*
 * Turns the nearby.doWifiShareAuth response into a WifiShareAuthResult. On status 0 the service
 * returns a PendingIntent, which is passed to WifiShareAlertActivityProxy, started from the
 * current activity's application context. The task is then completed later by a listener
 * registered under a random id. A missing PendingIntent, no current activity or a failed start
 * fails the task with STATUS_INTERNAL_ERROR. A nonzero status fails it with the response's error
 * code, not its status code.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.internal.WifiShareAlertActivityProxy;
import com.huawei.hms.nearby.common.internal.WifiShareAuthResult;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.support.common.ActivityMgr;

import java.util.UUID;

/**
 *  Get Wifi Share status.
 *
 */
public class WifiShareAuthTaskApiCall
        extends ResponseTaskApiCall<NearbyClient2, BaseRequest, WifiShareAuthResult> {

    public WifiShareAuthTaskApiCall(BaseRequest request) {
        super("nearby.doWifiShareAuth", request);
    }

    /**
     * Invoked by the registered listener with the allow flag that the alert activity reports.
     */
    private static void completeAuthResult(TaskCompletionSource completionSource, boolean isWifiShareAllowed) {
        completionSource.setResult(new WifiShareAuthResult(isWifiShareAllowed));
        NearbyLogger.debug("WifiShareAuthTaskApiCall", "isWifiShareAllowed:" + isWifiShareAllowed);
    }

    @Override
    protected void handleResponse(NearbyClient2 baseClient, ResponseErrorCode errorCode, String responseStr,
            TaskCompletionSource<WifiShareAuthResult> taskCompletionSource) {
        NearbyLogger.debug("WifiShareAuthTaskApiCall", "SDK onResult:" + errorCode);
        if (errorCode.getStatusCode() == 0) {
            Parcelable parcelable = errorCode.getParcelable();
            if (!(parcelable instanceof PendingIntent)) {
                NearbyLogger.debug("WifiShareAuthTaskApiCall", "intent is null.");
                taskCompletionSource.setException(createApiException(StatusCode.STATUS_INTERNAL_ERROR));
                return;
            }
            PendingIntent pendingIntent = (PendingIntent)parcelable;

            Activity currentActivity = ActivityMgr.INST.getCurrentActivity();
            if (currentActivity == null) {
                NearbyLogger.debug("WifiShareAuthTaskApiCall", "current activity is null");
                taskCompletionSource.setException(createApiException(StatusCode.STATUS_INTERNAL_ERROR));
                return;
            }
            Context appContext = currentActivity.getApplicationContext();
            // The same random id is registered here and put in the intent's activity_proxy_id
            // extra, pairing the launched activity with this task's listener.
            String id = UUID.randomUUID().toString();
            WifiShareAlertActivityProxy
                    .registerListener(id, res -> completeAuthResult(taskCompletionSource, res));
            Intent intent = new Intent(appContext, WifiShareAlertActivityProxy.class);
            intent.putExtra("pending_intent", pendingIntent);
            intent.putExtra("activity_proxy_id", id);
            // FLAG_ACTIVITY_NEW_TASK is required because the start uses an application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            boolean isStartActivityDone = IntentUtils.safeStartActivity(appContext, intent);
            NearbyLogger.debug("WifiShareAuthTaskApiCall", "startActivity, result: " + isStartActivityDone);
            // On success the task stays pending until the listener calls completeAuthResult.
            if (isStartActivityDone) {
                return;
            }
            taskCompletionSource.setException(createApiException(StatusCode.STATUS_INTERNAL_ERROR));
            return;
        }
        taskCompletionSource.setException(createApiException(errorCode.getErrorCode()));
    }

}
