/*
 * Caches the last roaming type read from the roaming tracker in MonitorManager and tells
 * RoamingListeners only when a fresh read differs from it. Reads are prompted by cell changes, by
 * battery-changed broadcasts and by the screen turning on, all wired through the ObserverHub on
 * activation and unwired on deactivation. onActivate seeds the cache without notifying, so the
 * first callback reports a change relative to the value at activation time.
 */
package com.tm.observer;

import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.tm.cell.CellSnapshot2;
import com.tm.monitoring.MonitorManager;
import com.tm.roaming.RoamingDetector;
import com.tm.signal.rosignal.SignalInfo;

/**
 * Observer for tracking roaming information.
 *
 */
public class RoamingObserver extends ObservableBase<RoamingListener> implements RadioListener, IntentListener, ScreenStateListener {

    /**
     * Starts as UNKNOWN and is replaced by a real read in onActivate.
     */
    private RoamingDetector.RoamingInfo roamingType = RoamingDetector.RoamingInfo.UNKNOWN;

    RoamingObserver() {
    }

    @Override
    public void onSignal(SignalInfo signalStrength, int rat) {
        // NA
    }

    @Override
    public void onBroadcast(Intent intent) {
        updateRoamingType();
    }

    @Override
    public void onScreenOn(ScreenObserver.DisplayState displayState) {
        updateRoamingType();
    }

    @Override
    public void onScreenOff(ScreenObserver.DisplayState displayState) {
        // NA
    }

    @Override
    public void onCell(CellSnapshot2 cell, int state) {
        updateRoamingType();
    }

    /**
     * Updates the current roaming type from {@link RoamingDetector#getRoamingInfo()}.
     * In case of changed roaming type {@link #notifyRoamingChanged(RoamingDetector.RoamingInfo)}
     * is called.
     */
    private void updateRoamingType() {
        try {
            RoamingDetector.RoamingInfo rt = MonitorManager.getInstance().getRoamingTracker()
                    .getRoamingInfo();

            // Compared with !=, so listeners hear nothing when the tracker returns the same value
            // as the cache; on a change the cache is updated before listeners are notified.
            if (roamingType != rt) {
                roamingType = rt;
                notifyRoamingChanged(rt);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onActivate() {
        // Seeds the cache without notifying, so listeners only hear about changes after
        // activation.
        roamingType = MonitorManager.getInstance().getRoamingTracker().getRoamingInfo();
        ObserverHub observerManager = MonitorManager.getInstance().getObserverManager();
        // Without a hub no sources are registered, so the cache keeps its seeded value until
        // reactivation.
        if (observerManager != null) {
            // Signal, battery-change and screen-on events all just trigger a re-read of the
            // tracker.
            observerManager.addSignalListener(this);
            observerManager.addBatteryChangedListener(this);
            observerManager.addScreenListener(this);
        }
    }

    @Override
    public void onDeactivate() {
        ObserverHub observerManager = MonitorManager.getInstance().getObserverManager();
        if (observerManager != null) {
            // Removes the same three registrations made in onActivate, so no further events reach
            // this observer.
            observerManager.removeSignalListener(this);
            observerManager.removeBatteryChangedListener(this);
            observerManager.removeScreenListener(this);
        }
    }

    @VisibleForTesting
    protected void notifyRoamingChanged(RoamingDetector.RoamingInfo roamingType) {
        for (RoamingListener listener : getListeners()) {
            listener.onRoamingChanged(roamingType);
        }
    }
}
