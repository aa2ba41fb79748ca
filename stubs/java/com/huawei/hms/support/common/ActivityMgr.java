// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.support.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Tracks the app's current activity once init has been called with the application. */
public enum ActivityMgr {
    INST;

    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application application;

    public synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrent(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrent(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityMgr.this) {
                    if (current.get() == activity) {
                        current = new WeakReference<>(null);
                    }
                }
            }
        });
    }

    private synchronized void setCurrent(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public synchronized Activity getCurrentActivity() {
        return current.get();
    }
}
