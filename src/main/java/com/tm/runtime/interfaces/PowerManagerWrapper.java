/*
 * Declares the PowerManager reads used by collectors: screen and interactive state, power-save and
 * idle modes, battery optimization exemption and thermal status with listeners. It also creates
 * wake locks.
 */
package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

import com.tm.monitoring.battery.ThermalStatus;

/**
 * Defines access to PowerManager features used by telemetry collectors.
 */
public interface PowerManagerWrapper {
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    boolean isScreenOn();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean isPowerSaveModeEnabled();

    /**
     * Uses RequiresApi, not TargetApi, so lint flags calls below API P.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    int getLocationPowerSaveMode();

    @TargetApi(Build.VERSION_CODES.M)
    boolean isInteractive();

    /**
     * Carries no API annotation.
     */
    boolean isDeviceIdleMode();

    @TargetApi(Build.VERSION_CODES.M)
    boolean isIgnoringBatteryOptimizations(final String packageName);

    @TargetApi(Build.VERSION_CODES.N)
    boolean isDeviceLightIdleMode();

    /**
     * Pairs with removeThermalListener, which needs the same listener instance.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    void addThermalListener(final PowerManager.OnThermalStatusChangedListener listener);

    @TargetApi(Build.VERSION_CODES.Q)
    void removeThermalListener(final PowerManager.OnThermalStatusChangedListener listener);

    /**
     * Returns the runtime's ThermalStatus type rather than a raw PowerManager int.
     */
    ThermalStatus getThermalStatus();

    /**
     * The level and flags are combined into one int, and the returned lock is held until the
     * caller releases it.
     */
    PowerManager.WakeLock newWakeLock(final int levelAndFlags, final String tag);
}
