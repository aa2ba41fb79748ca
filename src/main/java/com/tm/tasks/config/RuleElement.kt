/*
 * Scheduling rule for a task: active hours, recurrence settings, event count, message delay and
 * redial-call timing bounds, plus a type string.
 */
package com.tm.tasks.config

data class RuleElement(val hourOfDayStart: Int, val hourOfDayEnd: Int, val recurrency: Int,
                       val recurrencyIntervalSec: Int, val numOfEvents: Int,
                       val messageTransmissionDelayMinutes: Int, val redialCallMinuteDurationMinSeconds: Int,
                       val redialCallMinuteDurationMaxSeconds: Int, val redialCallTimeSpanSeconds: Int,
                       val type: String)
