/*
 * Holds four shared schedulers, each built on first use: the main looper, a computation pool, an
 * I/O pool of 8 threads and a dedicated event looper thread. cancelAll calls start on all but the
 * main scheduler, which clears queued event work and shuts the pools down. resumeAll calls stop,
 * re-enabling the event scheduler and recreating the pools.
 */
package com.tm.scheduling

import android.os.Looper

object Schedulers {
    val mainScheduler: HandlerScheduler by LazyDelegate {
        LooperScheduler(Looper.getMainLooper())
    }

    val computationScheduler: SchedulingExecutor by LazyDelegate {
        ExecutorScheduler("NPComputationThread")
    }

    val ioScheduler: SchedulingExecutor by LazyDelegate {
        ExecutorScheduler("NPIOThread", 8)
    }

    val eventScheduler: HandlerScheduler by LazyDelegate {
        LooperScheduler(NamedHandler("NPEventThread"))
    }

    /**
     * The 2-suffixed getters return the same instances as static members for Java callers.
     */
    @JvmStatic
    val computationScheduler2: SchedulingExecutor
        get() = computationScheduler

    @JvmStatic
    val eventScheduler2: HandlerScheduler
        get() = eventScheduler

    @JvmStatic
    val ioScheduler2: SchedulingExecutor
        get() = ioScheduler

    @JvmStatic
    val mainScheduler2: HandlerScheduler
        get() = mainScheduler

    @JvmStatic
    fun cancelAll() {
        // Both methods lock the class, so a cancel and a resume cannot interleave across the three
        // schedulers.
        synchronized(Schedulers::class.java) {
            eventScheduler2.start()
            ioScheduler2.start()
            computationScheduler2.start()
        }
    }

    @JvmStatic
    fun resumeAll() {
        synchronized(Schedulers::class.java) {
            eventScheduler2.stop()
            ioScheduler2.stop()
            computationScheduler2.stop()
        }
    }
}
