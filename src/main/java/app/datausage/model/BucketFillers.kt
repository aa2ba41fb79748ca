/*
 * Pads a timestamp-keyed bucket map so that each step of a time span has an entry. The public
 * fillers choose a period and a step count, then pass them to fillGaps. fillGaps walks a calendar
 * from the span start to the span end, including the end, and inserts an empty uid-1 bucket at
 * each timestamp the input lacks. Existing buckets are kept unchanged, and the returned map is
 * sorted by timestamp.
 */
package app.datausage.model

import app.datausage.time.TimeUtils.calendarAt
import com.ixvoza.mvax.time.TimeSpan
import java.util.Calendar
import java.util.TreeMap

class BucketFillers {
    /**
     * calendarField is the field that each step advances. millis is the fixed length of one
     * period, which sets the endTs of the buckets that get inserted.
     */
    enum class Period(val calendarField: Int, val millis: Long) {
        WEEK(Calendar.WEEK_OF_YEAR, 604_800_000L),
        DAY(Calendar.DAY_OF_YEAR, 86_400_000L),
        HOURS(Calendar.HOUR_OF_DAY, 3_600_000L)
    }

    companion object Filler {

        fun fillHourly(dataBuckets: Map<Long, DataBucket>, timeSpan: TimeSpan): Map<Long, DataBucket> {
            val interval: Int
            val newTimeSpan = if(dataBuckets.isEmpty()) {
                // With no data there is no bucket length to measure, so the fill steps by two
                // hours over the span as given.
                interval = 2
                timeSpan
            } else with(dataBuckets.values.first()) {
                // The step size is the length of the first bucket in whole hours. For example, a
                // bucket from 10:00 to 12:00 gives 7,200,000 / 3,600,000 = 2.
                interval = ((endTs - startTs) / 3_600_000L).toInt()
                val start = timeSpan.startTs
                val calendar = calendarAt(startTs)
                val minHour = calendar.get(Calendar.HOUR)
                // Shift the start by an hour when existing buckets begin on odd hours
                val resetTs = if (calendar.get(Calendar.HOUR_OF_DAY) % 2 == 1) start + 3_600_000L else start
                TimeSpan(resetTs, timeSpan.endTs)
            }

            return fillGaps(dataBuckets, newTimeSpan, Period.HOURS, interval)
        }

        fun fillDaily(dataBuckets: Map<Long, DataBucket>, timeSpan: TimeSpan): Map<Long, DataBucket> {
            return fillGaps(dataBuckets, timeSpan, Period.DAY, 1)
        }

        fun fillWeekly(dataBuckets: Map<Long, DataBucket>, timeSpan: TimeSpan): Map<Long, DataBucket> {
            return fillGaps(dataBuckets, timeSpan, Period.WEEK, 1)
        }

        private fun fillGaps(
            map: Map<Long, DataBucket>,
            span: TimeSpan,
            period: Period,
            interval: Int
        ): Map<Long, DataBucket> {

            // The copy keeps the caller's map untouched, and TreeMap keeps the filled series in
            // ascending timestamp order.
            val result = TreeMap(map)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = span.startTs

            // The length of one inserted bucket. HOURS with interval 2 gives 3,600,000 × 2 =
            // 7,200,000 ms.
            val duration = period.millis * interval
            while (calendar.timeInMillis <= span.endTs) {
                val timestamp = calendar.timeInMillis

                // A timestamp matches only when it is exactly equal to an existing key, so keys
                // off the stepping grid stay and their slot also gets an empty bucket.
                if (!map.containsKey(timestamp)) {
                    result[timestamp] = DataBucket(
                        uid = 1,
                        startTs = timestamp,
                        endTs = timestamp + duration
                    )
                }
                // The step uses calendar arithmetic in the default time zone, so it can differ in
                // length from duration on days when the clock shifts.
                calendar.add(period.calendarField, interval)
            }

            return result
        }
    }
}
