package com.lorrania.foundation.logger

import android.util.Log

/**
 * The foundation's log: errors go to the platform log under the module name.
 */
object Logger {
    fun e(module: String, msg: String, throwable: Throwable? = null) {
        Log.e(module, msg, throwable)
    }
}
