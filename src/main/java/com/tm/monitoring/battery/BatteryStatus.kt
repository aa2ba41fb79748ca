/*
 * Holds one snapshot of battery and power state and writes it into a Message2 under short keys
 * through handleMessage; toMessageString nests the snapshot as a "bi" element of a fresh message
 * and renders it. The fields left at -1, 1 or UNKNOWN are those a caller did not supply. equals
 * and hashCode cover all fourteen constructor fields, the private ones included. So two snapshots
 * that produce identical messages can still be unequal.
 */
package com.tm.monitoring.battery

import com.tm.message.Message2
import com.tm.message.MessageListener
import com.tm.util.time.TimeUtils

class BatteryStatus(
        val timestampMs: Long = -1,
        val level: Int = -1,
        val status: Int = 1,
        val voltage: Int = -1,
        val temperature: Int = -1,
        private val technology: String = "",
        private val health: Int = 1,
        val plugged: Int = -1,
        private val flags: Int = -1,
        val displayState: Int = 0,
        val dozeMode: DozeMode = DozeMode.UNKNOWN,
        val powerSaveMode: PowerSaveMode = PowerSaveMode.UNKNOWN,
        val batteryOptimizationState: BatteryOptimizationState = BatteryOptimizationState.UNKNOWN,
        val thermalStatus: ThermalStatus = ThermalStatus.UNKNOWN) : MessageListener {

    /**
     * Shorter form for callers that have no thermal, plug or flag data: technology, health,
     * plugged, flags and thermalStatus get the same values as the primary defaults, so plugged is
     * always -1 here.
     */
    constructor(tsAbsoluteMs: Long,
                level: Int,
                status: Int,
                voltage: Int,
                temperature: Int,
                displayState: Int,
                _dozeMode: DozeMode,
                _psm: PowerSaveMode,
                _batOp: BatteryOptimizationState) : this(
            tsAbsoluteMs,
            level,
            status,
            voltage,
            temperature,
            "",
            1,
            -1,
            -1,
            displayState,
            _dozeMode,
            _psm,
            _batOp,
            ThermalStatus.UNKNOWN)

    /**
     * technology and flags are never written. Enums go out as their numeric code, so an UNKNOWN
     * thermal status is sent as -1 while the other UNKNOWN states are sent as 0.
     */
    override fun handleMessage(message: Message2) {
        message
            .putTime("t", timestampMs)
            .putInt("lv", level)
            .putInt("st", status)
            .putInt("vo", voltage)
            .putInt("tp", temperature)
            .putInt("he", health)
            .putInt("pl", plugged)
            .putInt("dis", displayState)
            .putInt("doz", dozeMode.code)
            .putInt("psm", powerSaveMode.code)
            .putInt("opt", batteryOptimizationState.code)
            .putInt("thermalstatus", thermalStatus.code)
    }

    /**
     * The output format is whatever Message2 produces when it renders an element, so this string
     * follows the same keys as handleMessage.
     */
    fun toMessageString(): String = Message2().putElement("bi", this).toString()

    /**
     * Debug text, not the message format: it includes technology but not flags, and enums print by
     * name rather than by code; 256 is only the builder's starting capacity.
     */
    override fun toString() =
        StringBuilder(256)
            .append("t: ")
            .append(TimeUtils.formatTimestamp(timestampMs))
            .append(" ")
            .append("level: ")
            .append(level)
            .append(" ")
            .append("status: ")
            .append(status)
            .append(" ")
            .append("voltage: ")
            .append(voltage)
            .append(" ")
            .append("temperature: ")
            .append(temperature)
            .append(" ")
            .append("technology: ")
            .append(technology)
            .append(" ")
            .append("health: ")
            .append(health)
            .append(" ")
            .append("plugged: ")
            .append(plugged)
            .append(" ")
            .append("displaystate: ")
            .append(displayState)
            .append(" ")
            .append("dozeMode: ")
            .append(dozeMode)
            .append(" ")
            .append("powerSaveMode ")
            .append(powerSaveMode)
            .append(" ")
            .append("batteryOptimization ")
            .append(batteryOptimizationState)
            .append(" ")
            .append("thermalStatus ")
            .append(thermalStatus)
            .append(" ")
            .toString()

    /**
     * Compares every constructor field, flags and technology included, even though handleMessage
     * omits both.
     */
    @Suppress("ComplexMethod", "LongMethod")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatteryStatus) return false

        if (timestampMs != other.timestampMs) return false
        if (level != other.level) return false
        if (status != other.status) return false
        if (voltage != other.voltage) return false
        if (temperature != other.temperature) return false
        if (technology != other.technology) return false
        if (health != other.health) return false
        if (plugged != other.plugged) return false
        if (flags != other.flags) return false
        if (displayState != other.displayState) return false
        if (dozeMode != other.dozeMode) return false
        if (powerSaveMode != other.powerSaveMode) return false
        if (batteryOptimizationState != other.batteryOptimizationState) return false
        if (thermalStatus != other.thermalStatus) return false

        return true
    }

    /**
     * Mixes the same fields as equals with the usual 31 multiplier; Int overflow wraps silently.
     * Example with defaults: (-1L).hashCode() is 0, then level -1 gives 31*0 + -1 = -1, and so on
     * down the list.
     */
    @Suppress("LongMethod")
    override fun hashCode(): Int {
        var result = timestampMs.hashCode()
        result = 31 * result + level
        result = 31 * result + status
        result = 31 * result + voltage
        result = 31 * result + temperature
        result = 31 * result + technology.hashCode()
        result = 31 * result + health
        result = 31 * result + plugged
        result = 31 * result + flags
        result = 31 * result + displayState
        result = 31 * result + dozeMode.hashCode()
        result = 31 * result + powerSaveMode.hashCode()
        result = 31 * result + batteryOptimizationState.hashCode()
        result = 31 * result + thermalStatus.hashCode()
        return result
    }
}
