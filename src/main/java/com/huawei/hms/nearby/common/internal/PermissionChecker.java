/*
 * Checks whether the app's own package holds every permission in a fixed group chosen by an
 * integer type, and returns 0 when all are granted or a status code for the first missing one.
 * checkPermissions looks up the package info, checkPackagePermissions walks the list from
 * getPermissionList in order, and getErrorCode maps the first denied permission to its StatusCode
 * value. Type 0 skips checking and returns 0. A type with no list, a null package info or a lookup
 * exception yields -1.
 */
package com.huawei.hms.nearby.common.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hms.nearby.NearbyLogger;
import com.huawei.hms.nearby.StatusCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PermissionChecker {

    /**
     * Group for type 1; list order matters because the check stops at the first denied entry, so
     * an app missing both BLUETOOTH and fine location gets the BLUETOOTH code.
     */
    private static final List<String> wifiBluetoothPermissions = Arrays
            .asList("android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_WIFI_STATE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            );

    private static final List<String> storagePermissions = Arrays
            .asList("android.permission.READ_EXTERNAL_STORAGE");

    private static final List<String> bluetoothLocationPermissions = Arrays
            .asList("android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            );

    /**
     * Same entries in the same order as the type 3 list, so types 3 and 5 return the same codes
     * for the same app.
     */
    private static final List<String> nearbyLocationPermissions = Arrays
            .asList("android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            );

    private static final List<String> internetPermissions = Arrays
            .asList("android.permission.INTERNET");

    /**
     * The type 6 group uses the Bluetooth scan, advertise and connect permissions in place of
     * BLUETOOTH and BLUETOOTH_ADMIN, alongside the same Wi-Fi and location entries.
     */
    private static final List<String> bluetoothScanPermissions = Arrays
            .asList("android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_ADVERTISE",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_WIFI_STATE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            );

    /**
     * Returned for unknown types; checkPackagePermissions treats an empty list as an error and
     * returns -1 rather than success.
     */
    private static final List<String> emptyPermissions = Collections.emptyList();

    public static int checkPermissions(Context context, int type) {
        // Type 0 asks for no permissions and returns 0 before any package lookup.
        if (type == 0) {
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            if (packageInfo == null) {
                NearbyLogger.error("PermissionCheck", "packageInfo is null");
                return -1;
            }
            // Checks against the package name from the looked-up info, which is this context's own
            // package.
            return checkPackagePermissions(context, packageInfo.packageName, type);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            NearbyLogger.error("PermissionCheck", e.getMessage());
            return -1;
        }
    }

    private static int checkPackagePermissions(Context context, String packageName, int type) {
        List<String> permissions = getPermissionList(type);
        if (permissions.isEmpty()) {
            return -1;
        }

        PackageManager packageManager = context.getPackageManager();
        for (String permission : permissions) {
            // Stops at the first permission that is not granted, so the entries after it are not
            // checked or logged.
            if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                int errorCode = getErrorCode(permission);
                NearbyLogger.error("PermissionCheck", " Permission:" + permission + " check failure, statusCode:" +
                        errorCode);
                return errorCode;
            }
        }
        return 0;
    }

    /**
     * Public so other code can turn a single permission name into the matching missing-permission
     * status.
     */
    public static int getErrorCode(String permission) {
        switch (permission) {
            case "android.permission.BLUETOOTH":
                return StatusCode.STATUS_MISSING_PERMISSION_BLUETOOTH;
            case "android.permission.BLUETOOTH_ADMIN":
                return StatusCode.STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN;
            case "android.permission.ACCESS_WIFI_STATE":
                return StatusCode.STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE;
            case "android.permission.CHANGE_WIFI_STATE":
                return StatusCode.STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE;
            case "android.permission.ACCESS_COARSE_LOCATION":
            // Fine and background location share the coarse-location status, so the returned code
            // alone does not tell these three apart.
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return StatusCode.STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION;
            // Read and write storage both map to one shared file status.
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_EXTERNAL_STORAGE":
                return StatusCode.STATUS_MISSING_PERMISSION_FILE_READ_WRITE;
            case "android.permission.INTERNET":
                return StatusCode.STATUS_MISSING_PERMISSION_INTERNET;
            case "android.permission.BLUETOOTH_SCAN":
                return StatusCode.STATUS_MISSING_PERMISSION_BLUETOOTH_SCAN;
            case "android.permission.BLUETOOTH_ADVERTISE":
                return StatusCode.STATUS_MISSING_PERMISSION_BLUETOOTH_ADVERTISE;
            case "android.permission.BLUETOOTH_CONNECT":
                return StatusCode.STATUS_MISSING_PERMISSION_BLUETOOTH_CONNECT;
            // Any permission not listed here yields -1, including one added to a group without a
            // matching case.
            default:
                return -1;
        }
    }

    private static List<String> getPermissionList(int type) {
        switch (type) {
            case 1:
                return wifiBluetoothPermissions;
            case 2:
                return storagePermissions;
            case 3:
                return bluetoothLocationPermissions;
            case 4:
                return internetPermissions;
            case 5:
                return nearbyLocationPermissions;
            case 6:
                return bluetoothScanPermissions;
            default:
                return emptyPermissions;
        }
    }
}
