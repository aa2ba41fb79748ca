// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
// HMS Core's install and update screens can't be had: a resolution reports the current state at once.
package com.huawei.hms.adapter;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;

public class AvailableAdapter {
    private final int minVersion;

    public interface AvailableCallBack {
        void onComplete(int result);
    }

    public AvailableAdapter(int minVersion) {
        this.minVersion = minVersion;
    }

    public int checkHuaweiMobileServicesForUpdate(Context context) {
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context, minVersion);
    }

    public boolean isUserResolvableError(int result) {
        return result == HuaweiApiAvailability.SERVICE_MISSING
            || result == HuaweiApiAvailability.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public void startResolution(Activity activity, AvailableCallBack callBack) {
        callBack.onComplete(checkHuaweiMobileServicesForUpdate(activity));
    }
}
