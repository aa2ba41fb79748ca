package com.tm.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PowerManagerWrapper;

public class PermissionChecker {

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

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPackageIgnoringOptimizations() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.M) {
            try {
                String nameDir = MonitorManager.getDeviceSerial();

                if (nameDir != null && nameDir.length() > 0) {
                    PowerManagerWrapper powerManagerWrapper = DeviceRuntime.getPowerManagerWrapper();
                    return powerManagerWrapper.isIgnoringBatteryOptimizations(nameDir);
                }
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
        return false;
    }


    @TargetApi(android.os.Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isLowPowerMode()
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


    public static boolean isDataSaverEnabled() {
        boolean isDataSaverEnabled = false;
        try {
            if (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.N) {
                PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();
                isDataSaverEnabled =  pmw.isDeviceLightIdleMode();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return isDataSaverEnabled;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static boolean isBackgroundRestricted() {
        boolean isBackgroundRestricted = false;
        try {
            if (DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                PowerManagerWrapper pmw = DeviceRuntime.getPowerManagerWrapper();
                isBackgroundRestricted =  pmw.isPowerSaveModeEnabled();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return isBackgroundRestricted;
    }

}
