package com.huawei.hms.nearby.framework.internal;

import android.app.Activity;

import com.huawei.hms.nearby.MainThreadHandler;
import com.huawei.hms.nearby.NearbyInstaller;
import com.huawei.hms.support.common.ActivityMgr;

/**
 * Keeps HMS Core's nearby kit alive while the app uses it: once started, a heartbeat call goes to
 * HMS Core every minute while an activity of the app is current.
 */
public final class HeartbeatManager {
    private static final long INTERVAL_MS = 60000L;
    private static final HeartbeatManager INSTANCE = new HeartbeatManager();

    private boolean started;

    private HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        started = true;
        MainThreadHandler.getInstance().postDelayed(this::beat, INTERVAL_MS);
    }

    private void beat() {
        Activity activity = ActivityMgr.INST.getCurrentActivity();
        if (activity == null) {
            synchronized (this) {
                started = false;
            }
            return;
        }
        new NearbyInstaller(activity).install();
        MainThreadHandler.getInstance().postDelayed(this::beat, INTERVAL_MS);
    }
}
