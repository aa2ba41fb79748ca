// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

import android.content.Context;

public abstract class AbstractClientBuilder<TClient extends AnyClient, TOption> {
    public abstract TClient buildClient(Context context, ClientSettings clientSettings,
                                        BaseHmsClient.OnConnectionFailedListener failedListener,
                                        BaseHmsClient.ConnectionCallbacks callbacks);
}
