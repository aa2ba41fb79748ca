/*
 * Builder the HMS framework calls to create the connection client. It returns a new NearbyClient2
 * on each call, passing the context, settings and both listeners through unchanged.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

public class NearbyClientBuilder extends AbstractClientBuilder<NearbyClient2, Object> {

    @Override
    public NearbyClient2 buildClient(
            Context context, ClientSettings settings,
            BaseHmsClient.OnConnectionFailedListener failedListener, BaseHmsClient.ConnectionCallbacks callbacks) {
        return new NearbyClient2(context, settings, failedListener, callbacks);
    }
}
