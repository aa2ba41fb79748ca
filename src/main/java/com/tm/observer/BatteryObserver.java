/*
 * Tells StateListeners whether the monitor's required permissions are granted, rechecking on
 * battery broadcasts and shortly after the screen comes on. Battery-changed intents trigger at
 * most one check per 20 s, and only while the lifecycle is ACTIVE. Screen-on schedules a check 5 s
 * later, and screen-off or deactivation cancels it. Each check calls onDisabled and cancels the
 * pending check when permissions are missing, otherwise onEnabled. The receiver and the screen
 * listener are registered once, in the constructor, and only on API 23 and above.
 */
package com.tm.observer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.tm.lifecycle.LifecycleController;
import com.tm.lifecycle.LifecycleStateMachine;
import com.tm.monitoring.MonitorManager;
import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.scheduling.ScheduledTask;
import com.tm.scheduling.Schedulers;

import java.util.concurrent.TimeUnit;

public class BatteryObserver extends ObservableBase<StateListener> implements ScreenStateListener {

    @TargetApi(23)
    final class BatteryReceiver extends BroadcastReceiver {
        /**
         * Elapsed realtime of the last refresh. It starts at 0, so the first broadcast refreshes
         * once uptime exceeds the interval.
         */
        long lastTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A null intent throws on getAction and is reported through the catch.
                if (BatteryObserver.this.lifecycle.getState() == LifecycleStateMachine.State.ACTIVE && action != null
                        && action.equals("android.intent.action.BATTERY_CHANGED")) {
                    this.refreshIfDue(20000L);
                }
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }

        }

        // refreshes at most once per interval, never more often than every 2 seconds
        private void refreshIfDue(long delayMs) {

            if (delayMs < 2000L) {
                delayMs = 2000L;
            }
            long timestamp = SystemInfo.getElapsedRealtime();
            // With a 20000 ms interval, broadcasts at 30000 and 45000 ms give one refresh, and the
            // next needs 50001 ms or later.
            if (Math.abs(timestamp - this.lastTime) > delayMs) {
                this.lastTime = timestamp;
                BatteryObserver.this.refreshState();
            }
        }
    }

    private final BatteryReceiver batteryReceiver = new BatteryReceiver();
    private final ScreenObserver monitor;

    @NonNull
    private LifecycleController lifecycle;
    private Context context;
    private ScheduledTask scheduledTask;

    BatteryObserver(@NonNull Context appContext, @NonNull LifecycleController lifecycle) {
        this.context = appContext;
        this.monitor = new ScreenObserver(appContext);
        this.lifecycle = lifecycle;
        if (DeviceRuntime.getSdkVersion() >= 23) {
            this.registerBatteryReceiver();
            this.registerMonitor();
        }

    }

    /**
     * Missing permissions also drop any pending delayed check; refreshState never schedules a new
     * one itself.
     */
    private void refreshState() {
        if (!MonitorManager.getPermissionChecker().hasRequiredPermissions()) {
            this.notifyDisabled();
            this.cancelRefresh();
        }

        if (MonitorManager.getPermissionChecker().hasRequiredPermissions()) {
            this.notifyEnabled();
        }

    }

    private void notifyEnabled() {
        for (StateListener stateListener : this.getListeners()) {
            stateListener.onEnabled();
        }

    }

    private void notifyDisabled() {
        for (StateListener stateListener : this.getListeners()) {
            stateListener.onDisabled();
        }

    }

    @TargetApi(23)
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Registered on the context given at construction.
        this.context.registerReceiver(this.batteryReceiver, filter);
    }

    @TargetApi(23)
    private void registerMonitor() {
        this.monitor.addListener(this);
    }

    /**
     * One-shot refresh after 5 s, only while the device is interactive. The field keeps only the
     * latest task.
     */
    private void scheduleRefresh() {
        if (DeviceRuntime.getPowerManagerWrapper().isScreenOn()) {
            // Cancelling first leaves at most one delayed check pending.
            this.cancelRefresh();
            this.scheduledTask = Schedulers.getMainScheduler2().scheduleDelayed(5L, TimeUnit.SECONDS, () -> refreshState());
        }
    }

    private void cancelRefresh() {
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
    }

    @Override
    public void onScreenOn(ScreenObserver.DisplayState state) {
        // Without permissions, screen-on schedules nothing.
        if (MonitorManager.getPermissionChecker().hasRequiredPermissions()) {
            this.scheduleRefresh();
        }

    }

    @Override
    public void onScreenOff(ScreenObserver.DisplayState state) {
        this.cancelRefresh();
    }


    @Override
    public void onActivate() {
        // Activation starts the first check 5 s later, if the screen is on.
        scheduleRefresh();
    }

    @Override
    public void onDeactivate() {
        this.cancelRefresh();
    }
}
