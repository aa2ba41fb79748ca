/*
 * Static helpers that read app identity and environment. They get the app ID and API key from the
 * AppGallery Connect config, and the package name, version name and UID from the PackageManager.
 * They also read a minimum API level from manifest metadata and check whether Bluetooth is on.
 * Most lookup failures fall back to a default such as 1, -1 or an empty string and write a log
 * line.
 */
package com.huawei.hms.nearby;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.nearby.common.internal.Preconditions2;

public final class StatusUtil {
    public static String getAppId() {
        // Reads the "client/app_id" value from the AGConnectInstance options; nothing here checks
        // whether it is empty.
        return com.huawei.agconnect.AGConnectInstance.getInstance().getOptions().getString("client/app_id");
    }

    public static String getApiKey(Context context) {
        // The key set on NearbyApiContext wins; the agconnect config is read only when that key is
        // null or empty.
        String result = NearbyApiContext.getInstance().getApiKey();
        if (TextUtils.isEmpty(result)) {
            NearbyLogger.debug("StatusUtil", "can't get api key from api context, try agc.");
            result = readAgconnectString(context, "client/api_key");
        }
        return result;
    }

    private static String readAgconnectString(Context context, String value) {
        String s = com.huawei.agconnect.config.AGConnectServicesConfig.fromContext(context).getString(value);
        // Passes the value read to Preconditions2.checkNotEmpty, with a hint about adding or
        // updating agconnect-services.json.
        Preconditions2.checkNotEmpty(s, "Please check whether the agconnect-services.json file is added to your app " +
                "project. This file can be downloaded from " +
                "developer.huawei.com. If you continue receiving this error, please check whether " +
                "the file needs update.");
        return s;
    }

    public static int getMinApiLevel(Context context) {
        String exceptionString = "Get package info failed";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent; a missing metaData bundle throws a
            // NullPointerException, which is caught below as a RuntimeException.
            return appInfo.metaData.getInt("com.huawei.hms.min_api_level:nearby:nearby");
        } catch (PackageManager.NameNotFoundException e) {
            exceptionString = "Not Found PkgName, use default value.";
        } catch (RuntimeException e) {
            exceptionString = "Get package info failed";
        }
        NearbyLogger.debug("StatusUtil", exceptionString);
        // This line is reached only after an exception, so 1 is the fallback level; the logged
        // message shows whether the package lookup or something else failed.
        return 1;
    }

    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, and that counts as
        // disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        Preconditions2.checkNotEmpty(packageName, "can't get package name.");
        return packageName;
    }

    public static String getVersionName(Context context) {
        String packageName = getPackageName(context);
        // Stays empty if the package lookup fails; otherwise it holds whatever versionName the
        // PackageInfo carries, which may be null.
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            NearbyLogger.debug("StatusUtil", "packageName: "+packageName+", version: "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            NearbyLogger.debug("StatusUtil", "Package name not found");
        }

        return versionName;
    }

    public static int getAppUid(Context context) {
        if (context == null) {
            // -1 is the marker for both a null context and an unknown package.
            return -1;
        }
        int ret;
        try {
            ret = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            ret = -1;
            NearbyLogger.error("StatusUtil", "can't get package name");
        }
        return ret;
    }
}
