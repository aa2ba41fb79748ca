/*
 * Wraps a fixed-size thread pool whose threads are named after name and whose size defaults to the
 * processor count. start shuts the pool down, waiting up to five seconds before forcing it. stop
 * builds a fresh pool only if the current one is shut down.
 */
package com.tm.scheduling

import com.tm.monitoring.MonitorManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class ExecutorScheduler(private val name: String, private val threadCount: Int = Runtime.getRuntime().availableProcessors())
    : SchedulingExecutor {

    private var executor = createNewExecutor()

    private fun createNewExecutor(): ExecutorService {
        return Executors.newFixedThreadPool(threadCount, NamedThreadFactory(name))
    }

    private fun shutdownExecutor() {
        executor.shutdown()
        try {
            if(!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow()
            }
        } catch (e: InterruptedException) {
            MonitorManager.reportException(e)
            executor.shutdownNow()
        }
    }

    override fun submit(runnable: Runnable): ScheduledTask {
        try {
            return FutureCancellable<Any>(executor.submit(runnable, null))
        } catch (e: Exception) {
            MonitorManager.reportException(e)
        }
        return object : ScheduledTask {
            override fun cancel() {
                doNothing()
            }
        }
    }

    override fun execute(command: Runnable) {
        submit(command)
    }

    private fun doNothing() {
    }

    override fun start() {
        shutdownExecutor()
    }

    override fun stop() {
        if (executor.isShutdown) executor = createNewExecutor()
    }

    inner class FutureCancellable<T>(private val future: Future<T?>) : ScheduledTask {
        override fun cancel() {
            // Passes true, so a running task's thread is interrupted.
            future.cancel(true)
        }
    }
}
