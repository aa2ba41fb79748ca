// Stand-in for the Facebook SDK's AppEventsLogger (an ad/analytics host, not rebuilt): keeps the
// events the app logs in memory instead of sending them. Only the members the app calls.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle

class AppEventsLogger private constructor() {

    /** One logged event: its name, the value to sum (if any) and its parameters. */
    data class LoggedEvent(val eventName: String?, val valueToSum: Double?, val parameters: Bundle?)

    fun logEvent(eventName: String?, parameters: Bundle?) {
        synchronized(loggedEvents) { loggedEvents.add(LoggedEvent(eventName, null, parameters)) }
    }

    fun logEvent(eventName: String?, valueToSum: Double, parameters: Bundle?) {
        synchronized(loggedEvents) { loggedEvents.add(LoggedEvent(eventName, valueToSum, parameters)) }
    }

    companion object {
        /** The events logged so far, oldest first. */
        @JvmField
        val loggedEvents: MutableList<LoggedEvent> = ArrayList()

        @JvmStatic
        fun newLogger(context: Context?): AppEventsLogger = AppEventsLogger()
    }
}
