/*
 * Turns device-idle, light-idle and power-save broadcasts, plus thermal status callbacks on API 29
 * and later, into BatteryListener calls. onActivate registers the intent filter and, on API 29+, a
 * thermal listener with the PowerManagerWrapper; onDeactivate undoes both. For each broadcast,
 * onReceive2 picks a check method by action, and that method re-reads the current mode from the
 * wrapper and tells every listener ACTIVE or INACTIVE. Both idle kinds end in onDeviceIdleChanged,
 * so a listener gets the same callback for either.
 */
package com.tm.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PowerManagerWrapper;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.battery.DozeMode;
import com.tm.monitoring.battery.PowerSaveMode;
import com.tm.monitoring.battery.ThermalStatus;

public class PowerStateObserver extends BroadcastObserver<BatteryListener> {

    /**
     * Taken from DeviceRuntime once at construction; the check methods skip all work when it is
     * null.
     */
    private PowerManagerWrapper powerStateProvider;

    /**
     * Kept so onDeactivate can remove the same instance that onActivate added; it stays null below
     * API 29 and until the first activation.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private PowerManager.OnThermalStatusChangedListener thermalListener;

    PowerStateObserver(Context ctx) {
        super(ctx);
        powerStateProvider = DeviceRuntime.getPowerManagerWrapper();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void onThermalStatusChanged(int status) {
        // The raw PowerManager thermal code is converted once, and the same ThermalStatus object
        // goes to every listener.
        notifyThermalChanged(ThermalStatus.fromCode(status));
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void notifyThermalChanged(@NonNull ThermalStatus status) {
        for (BatteryListener listener : getListeners()) {
            listener.onThermalChanged(status);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkDeviceIdle() {
        // The runtime SDK test backs up the RequiresApi annotation, which only informs lint; below
        // API 23 no idle callback is sent.
        if (powerStateProvider != null && DeviceRuntime.getSdkVersion() >=
                Build.VERSION_CODES.M) {
            // The mode is read from the wrapper rather than taken from the intent, so listeners
            // get the state current at handling time.
            if (powerStateProvider.isDeviceIdleMode()) {
                notifyDeviceIdleChanged(DozeMode.ACTIVE);
            } else {
                notifyDeviceIdleChanged(DozeMode.INACTIVE);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void checkLightDeviceIdle() {
        // Light idle is reported through the same onDeviceIdleChanged callback as full idle, with
        // the same ACTIVE or INACTIVE values.
        if (powerStateProvider != null && DeviceRuntime.getSdkVersion() >=
                Build.VERSION_CODES.N) {
            if (powerStateProvider.isDeviceLightIdleMode()) {
                notifyDeviceIdleChanged(DozeMode.ACTIVE);
            } else {
                notifyDeviceIdleChanged(DozeMode.INACTIVE);
            }
        }
    }

    private void checkPowerSave() {
        // Power-save state is reported from API 21 up; on older releases no power-save callback is
        // sent.
        if (powerStateProvider != null && DeviceRuntime.getSdkVersion() >=
                Build.VERSION_CODES.LOLLIPOP) {
            if (powerStateProvider.isPowerSaveModeEnabled()) {
                notifyPowerSaveChanged(PowerSaveMode.ACTIVE);
            } else {
                notifyPowerSaveChanged(PowerSaveMode.INACTIVE);
            }
        }
    }

    @Override
    public void onActivate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        // This literal must match the one compared in onReceive2, or light-idle broadcasts would
        // be received but ignored.
        intentFilter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        registerFilter(intentFilter);
        // The lambda forwards the raw status code to onThermalStatusChanged; below API 29 no
        // thermal listener is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thermalListener = status -> onThermalStatusChanged(status);
            powerStateProvider.addThermalListener(thermalListener);
        }
    }

    @Override
    public void onDeactivate() {
        unregisterFilter();
        // The null test covers a deactivation on API 29+ that happens without a prior activation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && thermalListener != null) {
            powerStateProvider.removeThermalListener(thermalListener);
        }
    }

    @Override
    public void onReceive2(Context context, Intent intent) {
        // A null intent is dropped before any action lookup.
        if (intent == null) {
            return;
        }
        try {
            // The three tests are separate ifs, but each compares against a different action, so
            // at most one check runs per intent; any exception from them, including one from a
            // missing action, is reported to MonitorManager and not rethrown.
            if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                checkDeviceIdle();
            }
            if (intent.getAction().equals("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED")) {
                checkLightDeviceIdle();
            }
            if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                checkPowerSave();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);

        }
    }

    @VisibleForTesting
    protected void notifyDeviceIdleChanged(DozeMode scBatteryState) {
        for (BatteryListener listener : getListeners()) {
            listener.onDeviceIdleChanged(scBatteryState);
        }
    }

    @VisibleForTesting
    protected void notifyPowerSaveChanged(PowerSaveMode scBatteryState) {
        for (BatteryListener listener : getListeners()) {
            listener.onPowerSaveChanged(scBatteryState);
        }
    }
}
