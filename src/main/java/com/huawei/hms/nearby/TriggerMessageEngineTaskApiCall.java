/*
 * Handles the nearby.onTriggerMessageEngine call by looking up the MessageEngineTask stored under
 * the request's key in framework. When the record is found, handleResponse sets its state to 1;
 * either way, the same completion call on the source follows. onResult removes that record by key
 * before passing control to the base handling.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageEngineTask;
import com.huawei.hms.nearby.message.TriggerMessageEngineRequest;

/**
 *  Activate message engine.
 *
 */
public class TriggerMessageEngineTaskApiCall extends NearbyApiCall<NearbyClient2, TriggerMessageEngineRequest> {

    private TriggerMessageEngineRequest request;

    public TriggerMessageEngineTaskApiCall(TriggerMessageEngineRequest request) {
        super("nearby.onTriggerMessageEngine", request);
        this.request = request;
    }

    @Override
    protected void onResult(NearbyClient2 baseClient, ResponseErrorCode errorCode,
            TaskCompletionSource<Void> taskCompletionSource) {
        framework.removeRecord(request.getKey());
        super.onResult(baseClient, errorCode, taskCompletionSource);
    }

    @Override
    protected void handleResponse(NearbyClient2 client, ResponseErrorCode code, String result,
            TaskCompletionSource<Void> completionSource) {
        MessageEngineTask task = framework.findRecord(request.getKey());
        if (task != null) {
            NearbyLogger.debug("TriggerMessageEngineTaskApiCall", "MsgEngine Trigger success");
            task.setState(1);
        } else {
            NearbyLogger.error("TriggerMessageEngineTaskApiCall", "Can not find the record.");
        }
        // Runs whether or not a record was found, so a missing record is only logged.
        completionSource.c(null);
    }
}
