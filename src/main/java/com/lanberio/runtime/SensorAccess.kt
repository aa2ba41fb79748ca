/*
 * Forwards sensor lookup and listener registration and removal to SensorManager, which is fetched
 * on first use and cached. If the manager is null, every call does nothing, and getSensor returns
 * null.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.tm.runtime.interfaces.SensorProvider

@SuppressLint("SystemServiceDetected")
class SensorAccess(private val context: Context) : SensorProvider {

    private val sensorManagerLazy = lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    private val sensorManager: SensorManager?
        get() = sensorManagerLazy.value

    override fun unregisterListener(listener: SensorEventListener) {
        sensorManager?.unregisterListener(listener)
    }

    override fun registerListener(listener: SensorEventListener, sensor: Sensor, type: Int) {
        // The third argument goes to SensorManager as the sampling period, and the Boolean result
        // of registration is dropped.
        sensorManager?.registerListener(listener, sensor, type)
    }

    override fun getSensor(sensorType: Int): Sensor? {
        return sensorManager?.getDefaultSensor(sensorType)
    }

}
