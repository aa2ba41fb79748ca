// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

import android.content.Context;

public abstract class HmsClient extends BaseHmsClient {
    public HmsClient(Context context, ClientSettings clientSettings, OnConnectionFailedListener failedListener,
                     ConnectionCallbacks callbacks) {
        super(context, clientSettings, failedListener, callbacks);
    }

    /** The lowest HMS Core version this kit's client works with. */
    public abstract int getMinApkVersion();
}
