/*
 * Runs each command immediately on the caller's thread, swallowing any NullPointerException it
 * throws.
 */
package com.tm.scheduling

import java.util.concurrent.Executor

class DirectExecutor : Executor {

    override fun execute(runnable: Runnable) {
        try {
            runnable.run()
        } catch (ignored: NullPointerException) {
        }
    }
}
