/*
 * Base for schedulers backed by an Android Handler. Immediate submit and execute both become a
 * zero-delay scheduleDelayed call, so subclasses only implement delayed and repeating posting.
 */
package com.tm.scheduling

import android.os.Handler
import java.util.concurrent.TimeUnit

abstract class HandlerScheduler : SchedulingExecutor {

    abstract val handler: Handler

    override fun submit(runnable: Runnable): ScheduledTask {
        return scheduleDelayed(0, TimeUnit.MILLISECONDS, runnable)
    }

    override fun execute(command: Runnable) {
        submit(command)
    }

    abstract fun scheduleDelayed(delay: Long, unit: TimeUnit, runnable: Runnable): ScheduledTask

    abstract fun scheduleRepeating(delay: Long, unit: TimeUnit, runnable: Runnable) : ScheduledTask
}
