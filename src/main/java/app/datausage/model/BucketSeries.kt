/*
 * Turns a flat bucket list into a padded, timestamp-keyed series. Each method first merges buckets
 * through Grouping, by exact start time, by day or by week. It then fills the missing steps of the
 * time span through the matching BucketFillers method.
 */
package app.datausage.model

import com.ixvoza.mvax.time.TimeSpan

class BucketSeries {
    companion object Series {
        fun hourlySeries(
            summaries: List<DataBucket>,
            timeSpan: TimeSpan
        ): Map<Long, DataBucket> {
            // For the hourly series, buckets merge only when their startTs values are identical.
            return BucketFillers.fillHourly(Grouping.groupByStartTime(summaries), timeSpan)
        }

        fun dailySeries(
            summaries: List<DataBucket>,
            timeSpan: TimeSpan
        ): Map<Long, DataBucket> {
            return BucketFillers.fillDaily(Grouping.groupByDay(summaries), timeSpan)
        }

        fun weeklySeries(summaries: List<DataBucket>, timeSpan: TimeSpan): Map<Long, DataBucket> {
            return BucketFillers.fillWeekly(Grouping.groupByWeek(summaries), timeSpan)
        }
    }
}
