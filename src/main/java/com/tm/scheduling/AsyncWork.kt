/*
 * Runs a Callable on the shared computation scheduler and delivers its outcome to an Observer2 on
 * the main scheduler. The worker catches and reports any exception, keeps it in error and posts
 * null. Delivery then calls onSuccess for a non-null result and onError when an error was kept. It
 * calls neither when the callable itself returned null.
 */
package com.tm.scheduling

import android.annotation.SuppressLint
import com.tm.monitoring.MonitorManager
import com.ixvoza.netperform.data.Availability
import java.util.concurrent.Callable

class AsyncWork<T>(private val work: Callable<T>) {

    fun submit(observer: Observer2<T>): Availability {
        // The returned handle cancels the pool future, which interrupts the callable if it is
        // running.
        return ScheduledTaskHandle(Schedulers.computationScheduler2.submit(WorkRunner(observer, work)))
    }

    @SuppressLint("StaticFieldLeak")
    inner class WorkRunner(
        private val observer: Observer2<T>,
        private val work: Callable<T>
    ) : Runnable {
        private var error: Throwable? = null

        private fun dispatchResult(result: T?) {
            Schedulers.mainScheduler2.submit { deliverResult(result, this) }
        }

        private fun deliverResult(result: T?, workRunner: WorkRunner) {
            result?.let {
                workRunner.observer.onSuccess(it)
            } ?: run {
                workRunner.error?.let { workRunner.observer.onError(it) }
            }
        }

        override fun run() {
            dispatchResult(try {
                work.call()
            } catch (e: Exception) {
                MonitorManager.reportException(e)
                error = e
                null
            })
        }
    }

    interface Observer2<in T> {
        fun onSuccess(result: T)
        fun onError(error: Throwable)
    }
}
