/*
 * Declares the Nearby client operations: starting a connection request for a version, requesting
 * permissions and checking Wi-Fi share authorization as asynchronous tasks, plus a synchronous
 * read of the app's auth info.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.internal.PermissionResult;
import com.huawei.hms.nearby.common.internal.WifiShareAuthResult;

import java.util.List;

public interface NearbyApi {
    com.huawei.hmf.tasks.Task<ActivityResultHolder> startConnectionRequest(String version);

    com.huawei.hmf.tasks.Task<PermissionResult> requestPermissions(List<String> permissions);

    com.huawei.hmf.tasks.Task<WifiShareAuthResult> getWifiShareStatus();

    AppAuthInfo getAppAuthInfo();
}
