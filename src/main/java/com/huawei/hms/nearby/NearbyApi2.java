/*
 * Base HuaweiApi for the nearby clients that builds its connection through one shared
 * NearbyClientBuilder. At construction it caches app and device values read through StatusUtil, so
 * fillRequest can stamp them onto outgoing requests without reading them again.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.nearby.message.BaseRequest;

public class NearbyApi2<TOption extends Api.ApiOptions> extends HuaweiApi<TOption> {

    /**
     * Static, so every instance of every subclass shares a single builder.
     */
    private static final NearbyClientBuilder clientBuilder = new NearbyClientBuilder();

    protected int appUid;
    protected int apiLevel;
    protected String apiKey;
    protected String appId;
    protected String packageName;
    protected String versionName;

    public NearbyApi2(Activity activity, Api<TOption> api, TOption options) {
        super(activity, api, options, clientBuilder, 60700300);
        loadDeviceInfo(activity);
    }

    public NearbyApi2(Context context, Api<TOption> api, TOption options) {
        super(context, api, options, clientBuilder, 60700300);
        loadDeviceInfo(context);
    }

    /**
     * Runs once per instance from either constructor; the cached fields are not refreshed later.
     */
    private void loadDeviceInfo(Context context) {
        apiLevel = StatusUtil.getMinApiLevel(context);
        apiKey = StatusUtil.getApiKey(context);
        appId = StatusUtil.getAppId();
        packageName = StatusUtil.getPackageName(context);
        appUid = StatusUtil.getAppUid(context);
        versionName = StatusUtil.getVersionName(context);
    }

    /**
     * Fills the caller's request in place and returns the same object, so a new request can be
     * filled inline.
     */
    protected <T extends BaseRequest> T fillRequest(T request) {
        request.setPackageName(apiKey);
        request.setSdkId(appId);
        request.setVersionCode(appUid);
        request.setAppId(getAppID());
        request.setAppName(packageName);
        request.setAppSignature(versionName);
        return request;
    }

    @Override
    public int getApiLevel() {
        return apiLevel;
    }
}
