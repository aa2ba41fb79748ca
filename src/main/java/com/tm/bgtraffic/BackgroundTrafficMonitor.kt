/*
 * Samples the device's total received and sent byte counts on each timer tick while active. Each
 * change becomes a sample, which goes both to a session tracker and to a local window. When
 * background-traffic listeners exist and the window spans more than 20000 time units, the window
 * is reduced to a peak download or upload rate for them. Radio callbacks keep the latest
 * data-domain cell and signal for use in samples. restart() must set active first, because
 * tickSample and onTimer do nothing while it is false; a connectivity callback or the 30-tick
 * limit ends the session through switchMode.
 */
package com.tm.bgtraffic

import android.net.TrafficStats
import com.network.apis.NetworkHelper
import com.network.apis.SystemInfo
import com.tm.cell.CellSnapshot
import com.tm.cell.CellSnapshot2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.observer.ConnectivityListener
import com.tm.observer.RadioListener
import com.lanberio.runtime.DeviceRuntime
import com.tm.signal.rosignal.SignalInfo

/**
 * Lifecycle-driven background traffic manager.
 * Data pipeline is split across helper components.
 */
class BackgroundTrafficMonitor(mediator: MonitorManager) : ReportSource, RadioListener, ConnectivityListener {
    /**
     * Set by restart and sample, and cleared by every switchMode call; tickSample and onTimer
     * return at once while it is false.
     */
    private var active = false
    /**
     * Raised on every sample call, idle ones included, and compared with 30 in tickSample and 20
     * in onTimer.
     */
    private var tickCount = 0
    /**
     * Counts samples where neither total changed since the last recorded sample; onTimer flushes
     * once it exceeds 4.
     */
    private var idleTicks = 0
    private var roamingNow = false
    /**
     * Updated only when a sample is recorded, so an idle tick is compared against the last reading
     * that changed; starting at 0 makes the first real reading count as a change.
     */
    private var lastRxBytes = 0L
    private var lastTxBytes = 0L
    private var signalStrength = SignalInfo.getCurrent()
    private val reporter = BackgroundTrafficMonitor2()
    /**
     * tag resolves to getTag(), so the tracker is created with "BGT".
     */
    private val recorder = TrafficSessionTracker(tag)
    /**
     * Window read by reportSpeeds; after each report it holds only the last sample, which starts
     * the next window.
     */
    private val samples = mutableListOf<TrafficSample2>()
    private var cellLocation: CellSnapshot2 = DeviceRuntime.getSignalProvider().cellLocation
    private val mediator: MonitorManager = mediator

    /**
     * Clears active in both modes. With background true, the reporter is finished and the recorder
     * flushed; with false, the reporter is stopped, the session flushed and a report sent.
     * Exceptions go to reportException and are not rethrown.
     */
    private fun switchMode(background: Boolean) {
        try {
            active = false
            if (background) {
                reporter.finish()
                recorder.flush()
            } else {
                reporter.stop()
                flushRecorder()
                sendReport()
            }
        } catch (error: Exception) {
            MonitorManager.reportException(error)
        }
    }

    private fun sample() {
        active = true
        ++tickCount
        val rxBytes = TrafficStats.getTotalRxBytes()
        val txBytes = TrafficStats.getTotalTxBytes()
        // Unchanged totals add no sample, but tickCount has already been raised for this call.
        if (rxBytes == lastRxBytes && txBytes == lastTxBytes) {
            ++idleTicks
            return
        }
        val sampleTime = SystemInfo.getNowMillis()
        val trafficSample = TrafficSample2().apply {
            timestamp = sampleTime
            this.rxBytes = rxBytes
            this.txBytes = txBytes
            activeNetworkMobile = NetworkHelper.isActiveNetworkMobile(false)
            cellSnapshot = cellLocation
            operatorName = cellLocation.device.getOperatorName()
            roaming = roamingNow
            signalSnapshot = signalStrength.toMessage()
            extraValue = signalStrength.getTimestamp()
            cellLocation.networkTypeId
            sampleId = DeviceRuntime.getCounterSink().audioMode
            screenOn = mediator.getDeviceState().isScreenOn()
        }
        recorder.add(trafficSample)
        samples.add(trafficSample)
        // Rates are only computed while listeners exist, so without them the window just keeps
        // growing.
        if (MonitorManager.getEventStore().bgTrafficListeners.isNotEmpty()) {
            reportSpeeds()
        }
        lastRxBytes = rxBytes
        lastTxBytes = txBytes
    }

    private fun reportSpeeds() {
        if (samples.size < 2) {
            return
        }
        val startSample: TrafficSample2 = samples[0]
        val endSample: TrafficSample2 = samples[samples.size - 1]
        // A start timestamp of 0 cannot be used to time the window, so the whole window is
        // dropped.
        if (startSample.timestamp == 0L) {
            samples.clear()
            return
        }
        // Windows of 20000 units or less are kept and grow until they span more.
        if (timeDelta(endSample, startSample) <= 20000L) {
            return
        }
        val speeds = IntArray(samples.size)
        val speed = IntArray(samples.size)

        // Each interval's rate goes to speeds when received bytes grew more than sent ones, else
        // to speed; e.g. 250000 more received bytes over 1000 units gives 250000 * 8 / 1000 =
        // 2000. Index 0 is never written and stays 0.
        for (i in samples.size - 1 downTo 1) {
            val current = samples[i]
            val prior = samples[i - 1]
            val timeDelta = timeDelta(current, prior)

            if (timeDelta > 0) {
                if (isRxFaster(prior, current)) {
                    speeds[i] = ((current.rxBytes - prior.rxBytes) * 8 / timeDelta).toInt()
                } else {
                    speed[i] = ((current.txBytes - prior.txBytes) * 8 / timeDelta).toInt()
                }
            }
        }
        speeds.sort()
        speed.sort()


        // After sorting, the last element is the largest interval rate, or 0 if none was positive.
        val speedsMeasured = speeds[speeds.size - 1].toLong()
        val speedMeasured = speed[speed.size - 1].toLong()

        // The download peak is sent only if the whole window received more than it sent; otherwise
        // the upload peak is sent when positive.
        if (speedsMeasured > 0 && isRxFaster(startSample, endSample)) {
            MonitorManager.getEventStore().notifyBgTrafficUpdate(speedsMeasured)
        } else if (speedMeasured > 0) {
            MonitorManager.getEventStore().notifyBgTrafficStart(speedMeasured)
        }


        samples.clear()
        samples.add(endSample)
    }

    /**
     * The Boolean returned by purgeExpired is read as "a speed test is running" and blocks
     * restart.
     */
    private val isSpeedTestRunning: Boolean
        get() = mediator.getObserverManager().getSpeedTestRegistry().purgeExpired()

    private fun flushRecorder() {
        recorder.flushSession()
    }

    /**
     * The reporter's output is attached under the "BGT" tag, and only while the feature permission
     * holds.
     */
    private fun sendReport() {
        if (isFeatureEnabled) {
            val builder = StringBuilder()
            reporter.appendReports(builder)
            mediator.appendMetadataTag(tag, builder.toString())
        }
    }

    /**
     * Acts only when the feature is on and no speed test is running. It resets the tick counters
     * and reporter baseline before monitoring resumes.
     */
    fun restart() {
        if (isFeatureEnabled && !isSpeedTestRunning) {
            active = true
            tickCount = 0
            idleTicks = 0
            reporter.resetBaseline()
            // lastRxBytes and lastTxBytes are not reset, so the first tick compares against the
            // previous session's last totals.
            recorder.stop()
        }
    }

    fun stop() {
        switchMode(false)
    }

    private fun resume() {
        switchMode(true)
    }

    override fun getVersion(): String = "version{13}"

    override fun getTag(): String = "BGT"

    /**
     * The builder always yields null.
     */
    override fun getBuilder(): ReportSource.ReportBuilder = ReportSource.ReportBuilder { null }

    override fun onAvailable() {
        resume()
    }

    override fun onUnavailable() = ConnectivityListener.ConnectivityListenerDefaults.noOp(this)

    override fun onSignal(roSignal: SignalInfo, type: Int) {
        // Only data-domain signal updates replace the stored signal used for samples.
        if (roSignal.hasCellFlag(CellSnapshot.ServiceDomain.DATA)) {
            signalStrength = roSignal
        }
    }

    override fun onCell(roCellLocation: CellSnapshot2, type: Int) {
        if (roCellLocation.hasCellType(CellSnapshot.ServiceDomain.DATA)) {
            cellLocation = roCellLocation
        }

        // Roaming is refreshed on every cell callback, even when the cell itself is not stored.
        this.roamingNow = NetworkHelper.isRoamingNow()
    }

    fun isActive(): Boolean {
        return active
    }

    fun resetCounters() {
        tickCount = 0
        idleTicks = 0
    }

    /**
     * Samples while tickCount is 0 to 29, returning true; at 30 the session is stopped and false
     * returned.
     */
    fun tickSample(): Boolean {
        return if (!active) {
            false
        } else if (tickCount < 30) {
            sample()
            if (reporter.shouldSample()) {
                reporter.start()
            }
            true
        } else {
            stop()
            false
        }
    }

    /**
     * Below 20 ticks it samples; at 20 it flushes the session and restarts the count without
     * sampling on that call. More than 4 idle samples also force a flush.
     */
    fun onTimer() {
        if (!active) {
            return
        }

        if (tickCount < 20) {
            sample()
        } else {
            flushRecorder()
            tickCount = 0
        }

        if (idleTicks > 4) {
            flushRecorder()
            tickCount = 0
            idleTicks = 0
        }
    }

    companion object {
        @JvmStatic
        val isFeatureEnabled: Boolean
            get() = MonitorManager.getPermissionProvider().isAppsBgTput

        /**
         * True only when B's rx growth over A strictly exceeds its tx growth; a tie counts as
         * upload.
         */
        private fun isRxFaster(sampleA: TrafficSample2, sampleB: TrafficSample2): Boolean {
            return sampleB.rxBytes - sampleA.rxBytes > sampleB.txBytes - sampleA.txBytes
        }

        /**
         * Returns first minus second, so callers pass the later sample first to get a positive
         * delta.
         */
        private fun timeDelta(firstSample: TrafficSample2, secondSample: TrafficSample2): Long {
            return firstSample.timestamp - secondSample.timestamp
        }
    }

    /**
     * Declared last, so it runs after every property initializer.
     */
    init {
        mediator.getObserverManager().addSpeedTestListener(this)
        mediator.getObserverManager().addSignalListener(this)
        mediator.addHeader(this)
    }
}
