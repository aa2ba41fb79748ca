/*
 * Reads app usage data from UsageStatsManager, which is fetched lazily on API 21 and above and is
 * null below. queryUsageStats returns aggregated stats for a time range. queryFaceTime walks the
 * raw event stream and converts each event into an AppUsageEvent. Both return empty lists when
 * there is no manager or no result.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import com.tm.tracing.facetime.AppUsageEvent

@SuppressLint("SystemServiceDetected")
class UsageStatsProvider(private val context: Context) : com.tm.runtime.interfaces.UsageStatsProvider {

    private val usageStatsManagerLazy = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        } else {
            null
        }
    }

    private val usageStatsManager: UsageStatsManager?
        get() = usageStatsManagerLazy.value

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun queryUsageStats(intervalType: Int, beginTime: Long, endTime: Long): List<UsageStats> =
        usageStatsManager?.queryUsageStats(intervalType, beginTime, endTime).orEmpty()

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun queryFaceTime(begin: Long, end: Long): List<AppUsageEvent> {
        return usageStatsManager?.queryEvents(begin, end)?.let { eventList ->
            mutableListOf<AppUsageEvent>().apply {
                while (eventList.hasNextEvent()) {
                    // A fresh Event is made on each pass because getNextEvent fills the passed
                    // object in place, so each create call receives its own instance.
                    val event = UsageEvents.Event()
                    // Events that getNextEvent fails to read (returns false) are skipped.
                    if (eventList.getNextEvent(event))
                        add(AppUsageEvent.create(event))
                }
            }
        } ?: emptyList()
    }

}
