/*
 * Clears stored monitoring data by pairing each in-memory component on the TmMonitor service with
 * its StatsDatabase table. refresh clears eight categories unconditionally. refreshAll(false)
 * clears only the categories whose reset flags are set in the MonitorManager config, including
 * three that refresh never touches, and then reloads preferences and clears UaIdentifiers. With a
 * null service, only the database tables and singleton traces are cleared.
 */
package com.tm.monitoring

import com.tm.prefs.local.AppPrefs
import com.tm.prefs.local.UaIdentifiers
import com.tm.signal.SignalStrengthTrace
import com.tm.speedtest.history.SpeedTestHistory
import com.tm.util.StatsDatabase

/**
 * Helper class responsible for the cleanup of the database
 */
internal class DataRefresher(private val service: TmMonitor?, private val dataHelper: StatsDatabase) {

    fun refresh() = refreshAll(true)

    fun refreshAll(stringent:Boolean) {
        // Without a config nothing is cleared, even in stringent mode.
        val config = MonitorManager.getConfig() ?: return
        // A failing step reports the exception and skips every later step, so earlier categories
        // stay cleared while later ones do not.
        try {
            if (stringent || config.isResetAppTraces)
                clearStatistics()

            if (stringent || config.isResetVoiceData)
                clearCalls()

            if (stringent || config.isResetQosTrace)
                clearNetworkData()

            if (stringent || config.isResetConnectionSetup)
                clearSpeedTests()

            if (stringent || config.isResetSpeedTestHistory)
                SpeedTestHistory.clearHistory()

            if (stringent || config.isResetBattery)
                resetService()

            if (stringent || config.isResetRatTrace)
                clearCallData()

            if (stringent || config.isResetServiceStateTrace)
                clearQosData()

            // Scheduled tasks, signal strength and FaceTime data are cleared only through their
            // config flags, never by refresh().
            if (!stringent) {
                if (config.isResetScheduledTasks)
                    resetPreferences()

                if (config.isResetSignalStrength)
                    clearSignals()

                if (config.isResetFaceTime)
                    clearTracing()
            }

            // Reloading preferences from the config and clearing UaIdentifiers come after all data
            // resets, and only in config-driven mode.
            if (!stringent) {
                AppPrefs.loadConfiguration(config)
                UaIdentifiers.clear()
            }
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
    }

    fun clearStatistics() {
        service?.flushAppData()
        dataHelper.clearTraces()
        dataHelper.clearTotalTraffic()
    }

    fun clearSpeedTests() {
        dataHelper.clearConnectTests()
    }

    fun clearNetworkData() {
        service?.resetQosData()
        dataHelper.clearQos()
    }

    /**
     * Stops the service tracer and clears RAT duration records, and refreshAll runs it for the RAT
     * trace flag.
     */
    fun clearCallData() {
        service?.stopTracer()
        dataHelper.clearRatDurations()
    }

    /**
     * Clears the QoS service and the network service-state records, and refreshAll runs it for the
     * service-state trace flag.
     */
    fun clearQosData() {
        service?.qosService?.clear()
        dataHelper.clearNetworkServiceStates()
    }

    fun clearCalls() {
        service?.callMonitor?.clearCalls()
        dataHelper.clearCdrStatistics()
        service?.pauseLimits()
    }

    /**
     * Pauses the battery monitor and clears battery records, and refreshAll runs it for the
     * battery flag.
     */
    private fun resetService() {
        service?.pauseBatteryMonitor()
        dataHelper.clearBattery()
    }

    private fun clearTracing() {
        service?.faceTimeTracer?.clearAll()
        dataHelper.clearFacetime()
    }

    private fun resetPreferences() {
        MonitorManager.getInstance().scheduler.clearTasks()
        dataHelper.clearSchedTasks()
    }

    private fun clearSignals() {
        SignalStrengthTrace.getInstance().clearSamples()
        dataHelper.clearSignalStrengths()
    }

}
