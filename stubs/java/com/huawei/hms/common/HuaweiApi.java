// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
// doWrite hands the call to HmsCoreHost, the stand-in for HMS Core on the device, and the call's
// own code handles the answer.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.Api;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.core.HmsCoreHost;

public class HuaweiApi<TOption extends Api.ApiOptions> {
    private final Context context;
    private final AbstractClientBuilder<?, TOption> clientBuilder;
    private final int kitSdkVersion;

    public HuaweiApi(Activity activity, Api<TOption> api, TOption options,
                     AbstractClientBuilder clientBuilder, int kitSdkVersion) {
        this((Context) activity, api, options, clientBuilder, kitSdkVersion);
    }

    public HuaweiApi(Context context, Api<TOption> api, TOption options,
                     AbstractClientBuilder clientBuilder, int kitSdkVersion) {
        this.context = context;
        this.clientBuilder = clientBuilder;
        this.kitSdkVersion = kitSdkVersion;
    }

    public Context getContext() {
        return context;
    }

    public int getKitSdkVersion() {
        return kitSdkVersion;
    }

    public int getApiLevel() {
        return 1;
    }

    public String getAppID() {
        return AGConnectServicesConfig.fromContext(context).getString("client/app_id");
    }

    @SuppressWarnings("unchecked")
    public <TResult, TClient extends AnyClient> Task<TResult> doWrite(TaskApiCall<TClient, TResult> call) {
        TaskCompletionSource<TResult> taskSource = new TaskCompletionSource<>();
        TClient client = (TClient) clientBuilder.buildClient(context, new ClientSettings(context.getPackageName()),
            null, null);
        HmsCoreHost.Answer answer = HmsCoreHost.call(context, call.getUri(), call.getRequestJson());
        call.onResponse(client, new ResponseErrorCode(answer.statusCode, answer.errorCode, answer.reason,
            answer.parcelable), answer.body, taskSource);
        return taskSource.getTask();
    }
}
