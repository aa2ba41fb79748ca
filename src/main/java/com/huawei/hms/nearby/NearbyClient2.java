/*
 * HmsClient for the nearby APIs that passes its connection arguments straight to the base class
 * and overrides only the minimum service APK version it reports.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

/**
 * HMS client used by the nearby APIs.
 */
public class NearbyClient2 extends HmsClient {

    public NearbyClient2(
            Context context,
            ClientSettings clientSettings,
            BaseHmsClient.OnConnectionFailedListener failedListener,
            BaseHmsClient.ConnectionCallbacks callbacks) {
        super(context, clientSettings, failedListener, callbacks);
    }

    /**
     * Fixed value handed to the HMS client framework through this override.
     */
    @Override
    public int getMinApkVersion() {
        return 40002300;
    }

}
