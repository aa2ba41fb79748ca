package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.BaseRequest;

public class HeartBeatApiCall extends ResponseTaskApiCall<NearbyClient2, BaseRequest, Integer> {
    public HeartBeatApiCall(BaseRequest baseRequest) {
        super("nearby.hmsCoreHeartBeat", baseRequest);
    }

    @Override
    protected void handleErrorResponse(
        NearbyClient2 service, ResponseErrorCode errorCode, com.huawei.hmf.tasks.TaskCompletionSource<Integer> task) {
        // Error 1212 skips the base error handling. The error code is then handed to task.setResult in
        // every case.
        if (errorCode.getErrorCode() != 1212) {
            super.handleErrorResponse(service, errorCode, task);
        }
        task.setResult(errorCode.getErrorCode());
    }

    @Override
    protected void handleResponse(
        NearbyClient2 service, ResponseErrorCode errorCode, String payload, com.huawei.hmf.tasks.TaskCompletionSource<Integer> task) {
        // The response error code is passed on to task.setResult unchanged.
        int result = errorCode.getErrorCode();
        task.setResult(result);
    }
}
