// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

import android.content.Context;

public class BaseHmsClient implements AnyClient {
    private final Context context;

    public interface OnConnectionFailedListener {
    }

    public interface ConnectionCallbacks {
    }

    public BaseHmsClient(Context context, ClientSettings clientSettings, OnConnectionFailedListener failedListener,
                         ConnectionCallbacks callbacks) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
