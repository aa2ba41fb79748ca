/*
 * Reads power-management state through DeviceRuntime's PowerManagerWrapper, asking each query only
 * on SDK versions where it exists. Each query reports any exception to MonitorManager and falls
 * back to false, so callers always get a plain boolean.
 */
package com.tm.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PowerManagerWrapper;

public class PermissionChecker {

    /**
     * Below M the idle query is skipped and the device counts as not dozing.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public static boolean isDozeActive() {
        boolean isDozeActive = false;
        try {
            if (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.M) {
                PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();
                isDozeActive =  pmw.isDeviceIdleMode();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return isDozeActive;
    }

    /**
     * Also false below M, or when the package name is null or empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPackageIgnoringOptimizations() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.M) {
            try {
                String packageName = MonitorManager.getPackageName();

                if (packageName != null && packageName.length() > 0) {
                    PowerManagerWrapper powerManagerWrapper = DeviceRuntime.getPowerManagerWrapper();
                    return powerManagerWrapper.isIgnoringBatteryOptimizations(packageName);
                }
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
        return false;
    }


    /**
     * From KITKAT_WATCH on it asks isInteractive, on older versions isScreenOn; the wrapper is
     * fetched before the version check, so a failure there returns false on any version.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isInteractive()
    {
        try {
            PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();

            return (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT_WATCH) ? pmw.isInteractive() : pmw.isScreenOn();
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
            return false;
        }
    }


    /**
     * Light idle is only queried from N on; earlier versions report false.
     */
    public static boolean isDeviceLightIdleMode() {
        boolean isLightIdle = false;
        try {
            if (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.N) {
                PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();
                isLightIdle =  pmw.isDeviceLightIdleMode();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return isLightIdle;
    }

    /**
     * Power save mode is queried from LOLLIPOP on; earlier versions report false.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPowerSaveModeEnabled() {
        boolean isPowerSaveMode = false;
        try {
            if (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();
                isPowerSaveMode =  pmw.isPowerSaveModeEnabled();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return isPowerSaveMode;
    }

}
