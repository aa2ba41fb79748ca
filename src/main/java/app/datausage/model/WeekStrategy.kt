/*
 * Rules for merging buckets by week: the key is the week start of startTs, and every merged bucket
 * reports uid 1.
 */
package app.datausage.model

import app.datausage.time.TimeUtils.endOfWeek
import app.datausage.time.TimeUtils.startOfWeek
import com.ixvoza.mvax.time.TimeSpan

class WeekStrategy : UsageReader<Long> {
    override fun keyOf(bucket: DataBucket) = startOfWeek(bucket.startTs)
    override fun uidOf(bucket: DataBucket) = 1
    /**
     * The span uses only the first bucket: from its start-of-week to the end of the week
     * containing its endTs.
     */
    override fun spanOf(buckets: List<DataBucket>) = buckets.first().run {
        TimeSpan(startOfWeek(startTs), endOfWeek(endTs))
    }
}
