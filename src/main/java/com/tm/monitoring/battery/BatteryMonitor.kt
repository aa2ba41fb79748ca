package com.tm.monitoring.battery

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.tm.monitoring.MonitorManager
import com.tm.observer.BatteryListener
import java.util.TreeMap

/**
 * Samples the battery state (sticky ACTION_BATTERY_CHANGED plus the last idle, power-save and
 * thermal states) and stores the samples in StatsDatabase (table Battery).
 */
class BatteryMonitor : BatteryListener {

    private val pending = TreeMap<Long, BatteryStatus>()
    private var dozeMode = DozeMode.UNKNOWN
    private var powerSaveMode = PowerSaveMode.UNKNOWN
    private var thermalStatus = ThermalStatus.UNKNOWN

    /** The last sample taken, or an empty status before the first one. */
    var lastStatus = BatteryStatus()
        private set

    /** Takes one sample at nowMs and stores the samples not stored yet. */
    fun record(nowMs: Long) {
        val intent: Intent = MonitorManager.getContext()
            ?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return
        lastStatus = BatteryStatus(
            timestampMs = nowMs,
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1),
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1),
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1),
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "",
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1),
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1),
            dozeMode = dozeMode,
            powerSaveMode = powerSaveMode,
            thermalStatus = thermalStatus
        )
        pending[nowMs] = lastStatus
        if (MonitorManager.getFileStorage()?.saveBatteryStats(pending, VALID_DAYS) == true) {
            pending.clear()
        }
    }

    /** Drops the samples not stored yet. */
    fun pause() {
        pending.clear()
    }

    override fun onThermalChanged(status: ThermalStatus) {
        thermalStatus = status
    }

    override fun onPowerSaveChanged(surveillanceMode: PowerSaveMode) {
        powerSaveMode = surveillanceMode
    }

    override fun onDeviceIdleChanged(surveillanceMode: DozeMode) {
        dozeMode = surveillanceMode
    }

    private companion object {
        const val VALID_DAYS = 35
    }
}
