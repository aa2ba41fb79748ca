/*
 * Picks one of two lifecycle trackers at construction, depending on a boolean, and forwards
 * register and unregister calls to it. Later calls must pass the same flag value, because the
 * tracker that was not chosen stays null.
 */
package com.ixvoza.lib.seclibng.auto;

import android.app.Application;

public class LifecycleRouter {

    private ActivityLifecycleTracker tracker;
    private AlternateLifecycleTracker alternateTracker;

    public LifecycleRouter(Application application, boolean flag) {

        if (!flag) {
            tracker = new ActivityLifecycleTracker(application);
        } else {
            alternateTracker = new AlternateLifecycleTracker(application);
        }


    }

    /**
     * Returns null when the router was built with the flag set.
     */
    public ActivityLifecycleTracker getTracker() {
        return tracker;
    }

    public void registerCallbacks(boolean flag) {
        if (!flag) {
            tracker.registerCallbacks();
        } else {
            alternateTracker.registerCallbacks();
        }
    }

    public void unregisterCallbacks(boolean flag) {
        if (!flag) {
            tracker.unregisterCallbacks();
        } else {
            alternateTracker.unregisterCallbacks();
        }
    }
}
