/*
 * Turns a bind-service response into an ActivityResultHolder and always completes the task with
 * that holder, never with an exception.
 */
package com.huawei.hms.nearby;

import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.StubServiceRequest;

public class BindServiceTaskApiCall extends ResponseTaskApiCall<NearbyClient2, StubServiceRequest, ActivityResultHolder> {
    public BindServiceTaskApiCall(String url, StubServiceRequest request) {
        super(url, request);
    }

    @Override
    protected void handleResponse(NearbyClient2 nearbyClient2, ResponseErrorCode result, String statusMessage,
                            TaskCompletionSource<ActivityResultHolder> taskCompletionSource) {
        NearbyLogger.debug("BindServiceTaskApiCall", "onResult:" + result);
        int code = result.getErrorCode();
        Parcelable parcelable = result.getParcelable();
        ActivityResultHolder resultHolder;
        // If the response carries an Intent, the holder gets the code and that Intent. Any other
        // parcelable, or none, falls back to the status message text, so a non-Intent parcelable
        // is dropped.
        if (parcelable instanceof Intent) {
            resultHolder = new ActivityResultHolder(code, (Intent) parcelable);
        } else {
            resultHolder = new ActivityResultHolder(code, statusMessage);
        }
        taskCompletionSource.setResult(resultHolder);
    }
}
