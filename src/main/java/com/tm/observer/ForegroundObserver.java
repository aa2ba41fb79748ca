/*
 * Tracks whether the host app has a started activity, and calls onEnabled on ObserverCallback
 * listeners when it enters the foreground and onDisabled when it leaves. Activation clears the
 * activity set and registers for activity lifecycle callbacks, retrying every 200 ms until the
 * service supplies the Application; the initial state comes from the running process list. Started
 * activities are counted by hash code, skipping those restarting for a configuration change. The
 * first start or last stop flips the state, and new listeners get the current state at once.
 */
package com.tm.observer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.scheduling.Schedulers;
import com.ixvoza.netperform.runtime.NetPerformService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class ForegroundObserver extends ObservableBase<ObserverCallback> implements Application.ActivityLifecycleCallbacks {

    @VisibleForTesting
    final List<Integer> activeActivities = new ArrayList<>();
    /**
     * Read by addListener to replay the current state. It stays false until checkForeground or an
     * activity start sets it.
     */
    private boolean foreground = false;

    ForegroundObserver() {
        super();
        setTag(getTag() + ForegroundObserver.class.getName());
    }

    private Application getApplication() {
        return NetPerformService.getApplicationFromService();
    }

    /**
     * Sets the initial state from the process whose name equals MonitorManager.getPackageName().
     * Without a match, the flag is left unchanged.
     */
    private void checkForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes = DeviceRuntime.getActivityManagerAccess().getRunningAppProcesses();
        String packageName = MonitorManager.getPackageName();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                // Only IMPORTANCE_FOREGROUND counts; any other importance gives false.
                this.foreground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }

        }

    }

    private synchronized void notifyBackground() {
        for (ObserverCallback observerCallback : getListeners()) {
            observerCallback.onDisabled();
        }
    }

    private synchronized void notifyForeground() {
        for(ObserverCallback observerCallback : getListeners()) {
            observerCallback.onEnabled();
        }
    }

    // retries until the application instance is available
    private void registerCallbacks() {
        if (getApplication() != null) {
            getApplication().registerActivityLifecycleCallbacks(this);
            this.checkForeground();
        } else {
            Runnable callbackRegistration = () -> registerCallbacks();
            // Retries on the event scheduler until getApplication returns non-null.
            Schedulers.getEventScheduler2().scheduleDelayed(200L, TimeUnit.MILLISECONDS, callbackRegistration);
        }
    }

    @Override
    public void onActivate() {
        // Cleared before registering so entries from an earlier activation don't carry over.
        this.activeActivities.clear();
        registerCallbacks();
    }

    @Override
    public void onDeactivate() {
        if (getApplication() != null) {
            getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        this.activeActivities.clear();
    }

    @Override
    public synchronized void addListener(@NonNull ObserverCallback listenerCallback) {
        // Replays the current state to the new listener at once, under the same lock as the notify
        // methods.
        super.addListener(listenerCallback);
        if (this.foreground) {
            listenerCallback.onEnabled();
        } else {
            listenerCallback.onDisabled();
        }

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An activity restarting for a configuration change is not added.
        if (!activity.isChangingConfigurations()) {
            this.activeActivities.add(activity.hashCode());
        }

        // Exactly one entry after a start means the app just entered the foreground, e.g. 0 to 1.
        // At 2 or more entries nothing is sent.
        if (this.activeActivities.size() == 1) {
            this.foreground = true;
            this.notifyForeground();
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!activity.isChangingConfigurations()) {
            this.activeActivities.remove(Integer.valueOf(activity.hashCode()));
        }

        // An empty set after a stop sends onDisabled.
        if (this.activeActivities.isEmpty()) {
            this.foreground = false;
            this.notifyBackground();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
