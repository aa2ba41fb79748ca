/*
 * Runs the remote permission check and turns its reply into a PermissionResult task. A zero status
 * completes the task at once, with empty lists and RESULT_OK. A non-zero status that carries a
 * PendingIntent launches PermissionActivityProxy from the current activity's application context.
 * The proxy gets that PendingIntent and a fresh UUID under which a listener is registered, and the
 * task completes later, when that listener calls onPermissionResult. Any other non-zero status, a
 * missing current activity or a failed launch fails the task.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.PermissionRequest;
import com.huawei.hms.nearby.common.internal.PermissionActivityProxy;
import com.huawei.hms.nearby.common.internal.PermissionResult;
import com.huawei.hms.support.common.ActivityMgr;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CheckPermissionApiCall extends ResponseTaskApiCall<NearbyClient2, PermissionRequest, PermissionResult> {
    public CheckPermissionApiCall(PermissionRequest request) {
        super("nearby.checkNearbyPermission", request);
    }

    @Override
    protected void handleResponse(NearbyClient2 remote, ResponseErrorCode errorCode, String msg, final TaskCompletionSource<PermissionResult> task) {
        NearbyLogger.debug("PermissionActivityTaskApiCall", "SDK onResult:" + errorCode);
        if (errorCode.getStatusCode() != 0) {
            Parcelable intentObj = errorCode.getParcelable();
            if (intentObj instanceof PendingIntent) {
                PendingIntent intent = (PendingIntent) intentObj;
                Activity currentActivity = ActivityMgr.INST.getCurrentActivity();
                if (currentActivity == null) {
                    NearbyLogger.debug("PermissionActivityTaskApiCall", "current activity is null");
                    task.setException(createApiException(StatusCode.STATUS_INTERNAL_ERROR));
                    return;
                }
                Context context = currentActivity.getApplicationContext();
                // A fresh random id per call keys the listener registered below and is also passed
                // to the proxy activity as activity_proxy_id, which ties the eventual result back
                // to this call's task.
                String activityProxyId = UUID.randomUUID().toString();
                PermissionActivityProxy.registerListener(activityProxyId,
                        (permissions, grantResult, resultCode) -> onPermissionResult(task, permissions, grantResult, resultCode));
                Intent startIntent = new Intent(context, PermissionActivityProxy.class);
                startIntent.putExtra("pending_intent", intent);
                startIntent.putExtra("activity_proxy_id", activityProxyId);
                startIntent.addFlags(276889600);
                // On a successful launch the method returns without completing the task;
                // completion is left entirely to the registered listener.
                final boolean result = IntentUtils.safeStartActivity(context, startIntent);
                NearbyLogger.debug("PermissionActivityTaskApiCall", "startActivity, result:" + result);
                if (!result) {
                    // A failed launch reports STATUS_INTERNAL_ERROR rather than the remote status
                    // code, just as a missing current activity does.
                    task.setException(createApiException(StatusCode.STATUS_INTERNAL_ERROR));
                    return;
                }
                return;
            }
            // A non-zero status without a PendingIntent fails the task with that status.
            NearbyLogger.debug("PermissionActivityTaskApiCall", "intent is null.");
            task.setException(createApiException(errorCode.getStatusCode()));
            return;
        }
        task.setResult(new PermissionResult(Collections.emptyList(), Collections.emptyList(), Activity.RESULT_OK));
    }

    /**
     * Completes the task with the permission list, grant list and result code that the proxy
     * reports, then logs both lists.
     */
    private static void onPermissionResult(TaskCompletionSource task, List permissions, List grantResult, int result) {
        task.setResult(new PermissionResult(permissions, grantResult, result));
        NearbyLogger.debug("PermissionActivityTaskApiCall", Arrays.toString(permissions.toArray(new String[0])));
        NearbyLogger.debug("PermissionActivityTaskApiCall", Arrays.toString(grantResult.toArray(new String[0])));
    }
}
