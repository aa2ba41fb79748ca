/*
 * Holds a start and end time in milliseconds. The factory builds spans covering whole local
 * calendar days up to the end of today.
 */
package com.tm.util.time

import com.network.apis.SystemInfo
import java.util.Calendar

data class TimeSpan(val start: Long, val end: Long) {

    companion object TimeSpanFactory {

        @JvmStatic
        fun ofLastDays(days: Int): TimeSpan {
            val endOfTheDay = Calendar.getInstance().apply {
                timeInMillis = SystemInfo.getNowMillis()
                TimeUtils.toStartOfDay(this)
            }
            return TimeSpan(
                TimeUtils.getStartOfDayOffset(days),
                TimeUtils.setEndOfDay(endOfTheDay).timeInMillis
            )
        }

        @JvmStatic
        fun ofLastThirtyDays(): TimeSpan {
            return ofLastDays(30)
        }

    }

}
