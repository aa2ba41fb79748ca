/*
 * Nearby API client bound to the "nearby.install.api" entry with no options. install sends a
 * HeartBeatApiCall carrying a BaseRequest filled with the cached app values and returns the task
 * that doWrite yields.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.message.BaseRequest;

/**
 * API client that issues the nearby install request.
 */
public class NearbyInstaller extends NearbyApi2<Api.ApiOptions> {

    private static final Api<Api.ApiOptions> installApi = new Api<>("nearby.install.api");

    public NearbyInstaller(Activity activity) {
        super(activity, installApi, null);
    }

    public NearbyInstaller(Context context) {
        super(context, installApi, null);
    }

    public Task<Integer> install() {
        return doWrite(new HeartBeatApiCall(fillRequest(new BaseRequest())));
    }
}
