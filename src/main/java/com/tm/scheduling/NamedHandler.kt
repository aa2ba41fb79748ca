/*
 * Handler bound to a freshly started HandlerThread with the given name and priority, which
 * defaults to 0. The companion starts the thread and blocks the constructor on a semaphore that
 * the thread releases from onLooperPrepared. This ensures the looper exists before it is passed to
 * Handler.
 */
package com.tm.scheduling

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Semaphore

class NamedHandler(threadName: String, threadPriority: Int) :
    Handler(startLooperThread(threadName, threadPriority)) {

    constructor(name: String) : this(name, 0)

    companion object {

        private fun startLooperThread(threadName: String, priority: Int): Looper {
            val semaphore = Semaphore(0)
            val handlerThread = StartupHandlerThread(threadName, priority, semaphore)
            handlerThread.start()
            // Block until the thread's looper has been prepared
            semaphore.acquireUninterruptibly()
            return handlerThread.looper
        }

        private class StartupHandlerThread(
            name: String,
            priority: Int,
            private val semaphore: Semaphore
        ) : HandlerThread(name, priority) {

            override fun onLooperPrepared() {
                semaphore.release()
            }
        }
    }
}
