package com.tm.observer;

import com.tm.roaming.RoamingDetector;

/**
 * Interface for listeners which will be called by the {@link RoamingObserver}.
 */
public interface RoamingListener {

    /**
     * Called only when the tracked value differs from the last one seen.
     */
    void onRoamingChanged(RoamingDetector.RoamingInfo roamingType);
}
