/*
 * Wraps Android's PowerManager behind PowerManagerWrapper, answering each query from a service
 * that is looked up on first use and cached. When that service is null, every query returns a
 * fallback instead: false, -1, null or ThermalStatus.UNKNOWN. Methods marked RequiresApi leave the
 * level check to the caller, while isDeviceLightIdleMode and getThermalStatus check the level
 * themselves. Below API 33, light idle state is read by reflection, and failures are reported to
 * MonitorManager.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.annotation.RequiresApi
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.battery.ThermalStatus
import com.tm.util.runIfMinSdk
import com.tm.runtime.interfaces.PowerManagerWrapper

@SuppressLint("SystemServiceDetected")
class PowerStateReader(private val context: Context) : PowerManagerWrapper {

    /**
     * The service lookup runs once, on first access of powerManager, and later calls reuse the
     * cached result.
     */
    private val powerManagerLazy = lazy { context.getSystemService(Context.POWER_SERVICE) as PowerManager }

    private val powerManager: PowerManager?
        get() = powerManagerLazy.value

    private val isLightDeviceIdle: Boolean
        get() = try {
            // The method is found by name at runtime, so a missing method, a failed invoke or a
            // null result cast to Boolean all end in the catch below.
            PowerManager::class.java.getMethod("isLightDeviceIdleMode").invoke(powerManager) as Boolean
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            // Any reflection failure is read as "not in light idle".
            false
        }

    @RequiresApi(23)
    override fun isIgnoringBatteryOptimizations(packageName: String) =
        powerManager?.isIgnoringBatteryOptimizations(packageName) ?: false

    @RequiresApi(23)
    override fun isDeviceIdleMode() = powerManager?.isDeviceIdleMode ?: false

    @RequiresApi(28)
    override fun getLocationPowerSaveMode() = powerManager?.locationPowerSaveMode ?: -1

    @RequiresApi(21)
    override fun isPowerSaveModeEnabled() = powerManager?.isPowerSaveMode ?: false

    override fun isDeviceLightIdleMode(): Boolean {
        // From API 33 the public property is used; older levels go through the reflective getter
        // above.
        return if (Build.VERSION.SDK_INT >= 33) {
            powerManager?.isDeviceLightIdleMode ?: false
        } else {
            this.isLightDeviceIdle
        }
    }

    @RequiresApi(29)
    override fun addThermalListener(listener: PowerManager.OnThermalStatusChangedListener) {
        powerManager?.addThermalStatusListener(listener)
    }

    /**
     * Returns null when the service is null, so callers must handle a missing wake lock.
     */
    override fun newWakeLock(levelAndFlags: Int, tag: String): PowerManager.WakeLock? {
        return powerManager?.newWakeLock(levelAndFlags, tag)
    }

    @RequiresApi(29)
    override fun removeThermalListener(listener: PowerManager.OnThermalStatusChangedListener) {
        powerManager?.removeThermalStatusListener(listener)
    }

    override fun isScreenOn() = powerManager?.isScreenOn ?: false

    @RequiresApi(20)
    override fun isInteractive() = powerManager?.isInteractive ?: false

    override fun getThermalStatus(): ThermalStatus {
        // The level 29 and the UNKNOWN fallback go to runIfMinSdk; a null service inside also
        // yields UNKNOWN.
        return runIfMinSdk(29, ThermalStatus.UNKNOWN) {
            // fromCode maps the raw int status from the platform onto ThermalStatus.
            powerManager?.let { ThermalStatus.fromCode(it.currentThermalStatus) } ?: ThermalStatus.UNKNOWN
        }
    }

}
