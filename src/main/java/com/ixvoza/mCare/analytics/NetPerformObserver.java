/*
 * Turns NetPerform SDK state callbacks into java.util.Observable notifications: each StateListener
 * method logs and calls notifyStatusChanged, which marks the observable changed, logs the
 * controller's current state and posts notifyObservers to the main thread so observers can touch
 * the UI.
 */
package com.ixvoza.mCare.analytics;

import android.content.Context;

import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.netperform.StateListener;

import java.util.Observable;

public class NetPerformObserver extends Observable implements StateListener {
    public NetPerformObserver(Context context) {
    }

    @Override
    public void onActivated() {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onPersonalizedStarted()");
        notifyStatusChanged();
    }

    @Override
    public void onReady() {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onStarted()");
        notifyStatusChanged();
    }

    @Override
    public void onNotPersonalized() {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onPersonalizedStopped()");
        notifyStatusChanged();
    }

    @Override
    public void onDeactivated() {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onPersonalizationUpdated()");
        notifyStatusChanged();
    }

    @Override
    public void onNotRunning() {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onStopped()");
        notifyStatusChanged();
    }

    @Override
    public void onError(StateListener.ErrorType error) {
        AppLogger.logDebug(AppLogger.LogCategory.NETPRFRM, "onError(), error: " + error.name());
        notifyStatusChanged();
    }

    public void notifyStatusChanged() {
        // setChanged must come before notifyObservers, or Observable skips the notification; it
        // runs here on the callback thread, before the post.
        setChanged();

        // Resolved from Koin on each call, so NetPerformController must be registered before any
        // callback arrives.
        NetPerformController pc = org.koin.java.KoinJavaComponent.get(NetPerformController.class);
        AppLogger.logVerbose(AppLogger.LogCategory.NETPRFRM,
                "Netperform status updated [Service isOptedIn: " + pc.isOptedIn() + "]" +
                        " [Service enabled: " + pc.isServiceEnabled() + "]" +
                        " [Deanonimization enabled: " + pc.isDeanonymizationEnabled() + "]" +
                        " [Deanonimization ID: " + pc.getDeanonymizationId() + "]");

        // notifyObservers runs later on the main thread, so observers read the state as it is
        // then, not as it was when the callback fired.
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyObservers();
            }
        });
    }
}
