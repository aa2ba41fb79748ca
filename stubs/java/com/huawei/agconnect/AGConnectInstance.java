// Stand-in for AppGallery Connect core (com.huawei.agconnect:agconnect-core, not served): called members only.
package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;

public final class AGConnectInstance {
    private static AGConnectInstance instance;

    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    /** Done at the app's start by AGConnectInitializeProvider. */
    public static synchronized void initialize(Context context) {
        instance = new AGConnectInstance(context.getApplicationContext());
    }

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public AGConnectServicesConfig getOptions() {
        return AGConnectServicesConfig.fromContext(context);
    }
}
