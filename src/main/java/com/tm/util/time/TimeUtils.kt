package com.tm.util.time

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.text.format.DateUtils
import com.network.apis.SystemInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

/**
 * Calendar and millisecond helpers for day bounds, hour rounding, time deltas and compact time
 * formatting. Results use the default time zone.
 */
object TimeUtils {

    @JvmStatic
    fun setStartOfDay(cal: Calendar) = cal.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    @JvmStatic
    fun setEndOfDay(cal: Calendar) = cal.apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }


    @JvmStatic
    fun formatDate(date: Date?): String = date?.time?.let { formatTimeWithOffset(it) } ?: "null"

    @JvmStatic
    fun formatTimeWithOffset(time: Long): String {
        val offset = TimeZone.getDefault().getOffset(time)
        return "${java.lang.Long.toHexString(time)}#${Integer.toHexString(offset)}"
    }

    fun toStartOfDay(calendar: Calendar): Calendar = setStartOfDay(calendar)

    @JvmStatic
    fun getStartOfDayOffset(offset: Int): Long = with(Calendar.getInstance()) {
        timeInMillis = SystemInfo.getNowMillis()
        add(Calendar.DAY_OF_YEAR, -1 * offset)

        toStartOfDay(this)
        timeInMillis
    }

    @JvmStatic
    fun truncateToHour(time: Long): Long {
        // Drops the part past the hour. For example, 7250000 becomes 7200000.
        return time - (time % AlarmManager.INTERVAL_HOUR)
    }

    @JvmStatic
    fun computeDeltaFromNow(boot: Long) = computeDelta(SystemInfo.getNowMillis(), SystemInfo.getElapsedRealtime(), boot)

    @JvmStatic
    fun computeDelta(now: Long, timestamp: Long, boot: Long) = abs(now - timestamp + boot / 1000000L)


    @JvmStatic
    fun startOfDay(time: Long): Long {
        val timeZoneOffset: Long = TimeZone.getDefault().getOffset(time).toLong()
        val adjustedTime = time + timeZoneOffset
        val millisSinceStartOfDay = adjustedTime % DateUtils.DAY_IN_MILLIS
        return adjustedTime - millisSinceStartOfDay - timeZoneOffset
    }

    @JvmStatic
    fun endOfDay(time: Long): Long = startOfDay(time) + DateUtils.DAY_IN_MILLIS - 1

    @Suppress("unused")
    @JvmStatic
    fun getDayOfYear(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return calendar[Calendar.DAY_OF_YEAR]
    }

    @Suppress("unused")
    @JvmStatic
    fun getHourOfDay(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return calendar[Calendar.HOUR_OF_DAY]
    }

    @Suppress("unused")
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        // Formats in the default time zone with a 24-hour clock.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp))
    }

}
