/*
 * Implements NearbyApi on top of NearbyApi2. Each asynchronous operation builds a request, passes
 * it through fillRequest, wraps it in its api-call object and submits it with doWrite, whose task
 * carries the result. The Activity and Context constructors register the same api name.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.PermissionRequest;
import com.huawei.hms.nearby.common.StubServiceRequest;
import com.huawei.hms.nearby.common.internal.PermissionResult;
import com.huawei.hms.nearby.common.internal.WifiShareAuthResult;
import com.huawei.hms.nearby.message.BaseRequest;

import java.util.List;

public class NearbyClient extends NearbyApi2<Api.ApiOptions> implements NearbyApi {
    private static final Api NEARBY_API = new Api<>("nearby.connectin.api");

    public NearbyClient(Activity activity) {
        super(activity, NEARBY_API, null);
    }

    public NearbyClient(Context context) {
        super(context, NEARBY_API, null);
    }

    @Override
    public com.huawei.hmf.tasks.Task<ActivityResultHolder> startConnectionRequest(String minVersion) {
        // The stub request carries the same number that NearbyApiClient passes to its super
        // constructor. The caller's minimum version goes to the api call separately.
        return doWrite(new BindServiceTaskApiCall(minVersion, fillRequest(new StubServiceRequest(60700300))));
    }

    @Override
    public com.huawei.hmf.tasks.Task<PermissionResult> requestPermissions(List<String> permissions) {
        return doWrite(new CheckPermissionApiCall(fillRequest(new PermissionRequest(permissions))));
    }

    @Override
    public com.huawei.hmf.tasks.Task<WifiShareAuthResult> getWifiShareStatus() {
        return doWrite(new WifiShareAuthTaskApiCall(fillRequest( new BaseRequest())));
    }

    @Override
    public AppAuthInfo getAppAuthInfo() {
        // Builds a new AppAuthInfo on each call from inherited fields. The SDK version is
        // converted to a string.
        AppAuthInfo appTag = new AppAuthInfo();
        appTag.setAppId(super.getAppID());
        appTag.setAppName(packageName);
        appTag.setPackageName(apiKey);
        appTag.setSdkId(appId);
        appTag.setAppSignature(versionName);
        appTag.setSdkVersion(String.valueOf(getKitSdkVersion()));
        return appTag;
    }
}
