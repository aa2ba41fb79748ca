/*
 * Schedules runnables on one Handler's thread, each wrapped in a handle that can be cancelled.
 * start posts a pause step that drops every pending callback and message, and scheduling calls do
 * nothing after it until stop clears the pause. Because that step is posted, runnables due before
 * it still run.
 */
package com.tm.scheduling

import android.os.Handler
import android.os.Looper
import com.tm.monitoring.MonitorManager
import java.util.concurrent.TimeUnit

class LooperScheduler : HandlerScheduler {

    override val handler: Handler
    private var paused = false

    constructor(looper: Looper) : this(Handler(looper))

    constructor(handler: Handler) {
        this.handler = handler
    }

    private fun cancelAll() {
        paused = true
        handler.removeCallbacksAndMessages(null)
    }

    private fun postIfActive(runnable: Runnable, delay: Long) {
        if (paused) return
        handler.postDelayed(runnable, delay)
    }

    override fun scheduleDelayed(delay: Long, unit: TimeUnit, runnable: Runnable): ScheduledTask {
        val handle = HandlerRunnable(handler, runnable)
        postIfActive(handle, unit.toMillis(delay))
        return handle
    }

    /**
     * The first run comes after delay, and each run then reposts itself with the same delay, e.g.
     * 2 SECONDS gives runs about every 2000 ms; reposting does not check the pause flag.
     */
    override fun scheduleRepeating(delay: Long, unit: TimeUnit, runnable: Runnable): ScheduledTask {
        val handle = RepeatingHandlerRunnable(handler, runnable, delay, unit)
        postIfActive(handle, unit.toMillis(delay))
        return handle
    }

    override fun start() {
        handler.post { cancelAll() }
    }

    override fun stop() {
        paused = false
    }

    private open class HandlerRunnable(val handler: Handler, private val delegate: Runnable) :
        Runnable, ScheduledTask {

        private var cancelled = false

        override fun cancel() {
            cancelled = true
            handler.removeCallbacks(this)
        }

        override fun run() {
            // Covers a run already taken off the queue when cancel was called; a throwing delegate
            // is reported, not propagated.
            if (cancelled) return
            try {
                delegate.run()
            } catch (e: Throwable) {
                MonitorManager.reportThrowable(e)
            }
        }
    }

    private class RepeatingHandlerRunnable(handler: Handler, delegate: Runnable, private val periodMs: Long,
                                           private val unit: TimeUnit) :
        HandlerRunnable(handler, delegate) {

        private var stopped = false

        override fun cancel() {
            stopped = true
            super.cancel()
        }

        private fun reschedule() {
            handler.postDelayed(this, unit.toMillis(periodMs))
        }

        override fun run() {
            super.run()
            // Reschedules even when the delegate threw, since super.run catches it.
            if (!stopped) reschedule()
        }
    }
}
