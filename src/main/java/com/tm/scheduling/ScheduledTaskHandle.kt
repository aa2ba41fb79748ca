/*
 * Adapts a ScheduledTask to Availability; cancel forwards to the task and always returns true.
 */
package com.tm.scheduling

import com.ixvoza.netperform.data.Availability

class ScheduledTaskHandle(private val runnable: ScheduledTask) : Availability {

    override fun cancel(): Boolean {
        runnable.cancel()
        return true
    }
}
