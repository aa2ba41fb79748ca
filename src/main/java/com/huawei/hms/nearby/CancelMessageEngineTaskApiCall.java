/*
 * Cancels a running message-engine task by id. When the result arrives, it looks the task up in
 * the framework, removes the task's pending runnable from MainThreadHandler and unregisters the
 * task. The request is kept in a field so that its task id is still available at that point.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageEngineTask;
import com.huawei.hms.nearby.message.CancelMessageEngineRequest;

import java.util.Locale;

/**
 * The Api Call Obj
 */
public class CancelMessageEngineTaskApiCall extends NearbyApiCall<NearbyClient2, CancelMessageEngineRequest> {
    private CancelMessageEngineRequest request;

    public CancelMessageEngineTaskApiCall(CancelMessageEngineRequest request) {
        super("nearby.onCancelMessageEngine", request);
        this.request = request;
    }

    @Override
    protected void onRecv(NearbyClient2 nearbyClient2, ResponseErrorCode errorCode,
            TaskCompletionSource<Void> taskCompletionSource) {
        // Every receive is logged at error level with its error code, status code and reason
        // before the base class handles it.
        NearbyLogger.error("CancelMessageEngineTaskApiCall",
                String.format(Locale.ENGLISH,
                        "Cancel message engine fail, errorCode[%d], statusCode[%d], errorReason[%s]",
                        errorCode.getErrorCode(), errorCode.getStatusCode(), errorCode.getErrorReason()));
        super.onRecv(nearbyClient2, errorCode, taskCompletionSource);
    }

    @Override
    protected void onResult(NearbyClient2 nearbyClient2, ResponseErrorCode result, String statusMessage,
            TaskCompletionSource<Void> taskCompletionSource) {
        MessageEngineTask task = framework.getTask(this.request.getTaskId());
        if (task != null) {
            NearbyLogger.debug("CancelMessageEngineTaskApiCall", "Cancel messageEngine task success");
            Runnable runnable = task.getRunnable();
            // This only drops a run that is still queued; a runnable that has already started is
            // not interrupted.
            MainThreadHandler.getInstance().cancel(runnable);
            framework.removeTask(this.request.getTaskId());
        } else {
            NearbyLogger.error("CancelMessageEngineTaskApiCall", "Can not find the record.");
        }
        // The task succeeds even when no record was found, so a repeated cancel for the same id is
        // not reported as an error.
        taskCompletionSource.setResult(null);
    }
}
