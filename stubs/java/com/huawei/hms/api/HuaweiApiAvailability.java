// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
// Availability is read from the device: HMS Core is there when its package is installed.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.utils.HMSPackageManager;

public class HuaweiApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return isHuaweiMobileServicesAvailable(context, 0);
    }

    /** SUCCESS, SERVICE_MISSING, or SERVICE_VERSION_UPDATE_REQUIRED when the installed version is below minVersion. */
    public int isHuaweiMobileServicesAvailable(Context context, int minVersion) {
        String hmsPackage = HMSPackageManager.getInstance(context).getHMSPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(hmsPackage, 0);
            return info.getLongVersionCode() < minVersion ? SERVICE_VERSION_UPDATE_REQUIRED : SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
