/*
 * Records service lifecycle events as metadata entries tagged 'TMS' and keeps a persisted
 * timestamp of the latest trace time. Construction registers the tracer as a report header and
 * battery-change listener, then runs traceInit, which reports the stored timestamp and an
 * initialisation event. Battery broadcasts later refresh the stored time when it is more than five
 * minutes away. Events are sent only while enabled is true, but the timestamp is stored either
 * way.
 */
package com.tm.tracing

import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.observer.IntentListener
import com.tm.prefs.local.AppPrefs
import com.tm.util.time.TimeUtils
import kotlin.math.abs

class ServiceTracer(
    private var enabled: Boolean,
    private val tmCoreMediator: MonitorManager
) : ReportSource, IntentListener {
    override fun getVersion(): String = "v{2}"
    override fun getTag(): String = "TMS"
    override fun getBuilder(): ReportSource.ReportBuilder = ReportSource.ReportBuilder { StringBuilder() }

    /**
     * Declared above the init block so its initializer runs first; placed after it, -1 would
     * overwrite the value traceInit sets.
     */
    private var lastTraceTime = -1L

    enum class EventType(val code: Int) {
        OnStartFromRebootIntent(0),
        OnCreate(10),
        OnStartCommand(11),
        OnLowMemory(12),
        OnTrimMemory(13),
        OnTaskRemoved(14),
        OnDestroy(15),
        OnNewMessagePeriod(16),
        OnInitializeTMServiceTrace(17),
        OnStartFromScheduler(18),
        OnStartScheduledAfterReboot(19),
        LastKnownServiceTraceTime(20)
    }

    init {
        tmCoreMediator.addHeader(this)
        tmCoreMediator.observerManager.addBatteryChangedListener(this)
        traceInit(SystemInfo.getNowMillis())
    }

    override fun onBroadcast(intent: Intent) {
        val now = SystemInfo.getNowMillis()
        // abs also covers a clock that moved backwards; 300,000 ms is five minutes.
        if (abs(lastTraceTime - now) > TRACE_REFRESH_INTERVAL_MS) {
            setLastTraceTime(now)
        }
    }

    @VisibleForTesting
    fun traceInit(traceTimeStamp: Long) {
        val traceTimeStampOff = AppPrefs.getTimestampTmServiceOff()
        // A stored value above 0 is reported as LastKnownServiceTraceTime before the
        // initialisation event and before setLastTraceTime stores the new time via
        // setTimestampTmServiceOff.
        if (traceTimeStampOff > 0) {
            traceWithExtra(EventType.LastKnownServiceTraceTime, TimeUtils.formatTimeWithOffset(traceTimeStampOff))
        }

        traceWithExtra(EventType.OnInitializeTMServiceTrace, TimeUtils.formatTimeWithOffset(traceTimeStamp))
        setLastTraceTime(traceTimeStamp)
    }

    fun traceWithExtra(eventType: EventType, extra: String = "") {
        if (enabled) {
            sendEvent(eventType, extra)
        }
    }

    fun traceEvent(eventType: EventType) {
        traceWithExtra(eventType)
    }

    private fun setLastTraceTime(timeStamp: Long) {
        lastTraceTime = timeStamp
        AppPrefs.setTimestampTmServiceOff(timeStamp)
    }

    private fun sendEvent(eventType: EventType, extra: String) {
        val event = TraceEvent(
            event = eventType,
            timestamp = SystemInfo.getNowMillis(),
            elapsedRealtime = SystemInfo.getElapsedRealtime(),
            uptime = MonitorManager.getRunningSeconds(),
            extra = extra
        )
        // Each event becomes a Message2 whose single element 'e' holds the fields TraceEvent
        // writes, appended under the tag 'TMS'.
        tmCoreMediator.appendMetadataTag(tag, Message2().putElement("e", event).toString())
    }

    companion object {
        // Minimum distance between the stored trace time and now before it is stored again
        private const val TRACE_REFRESH_INTERVAL_MS = 300_000L
    }
}
