/*
 * Declares sensor lookup by type and listener registration.
 */
package com.tm.runtime.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public interface SensorProvider {
    /**
     * The sampling period is in microseconds.
     */
    void registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs);

    void unregisterListener(SensorEventListener listener);

    Sensor getSensor(int type);
}
