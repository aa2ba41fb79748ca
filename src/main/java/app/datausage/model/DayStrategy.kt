/*
 * Rules for merging buckets by calendar day: the key is the start of the day containing startTs,
 * and every merged bucket reports uid 1.
 */
package app.datausage.model

import app.datausage.time.TimeUtils.setEndOfDay
import app.datausage.time.TimeUtils.startOfDay
import com.ixvoza.mvax.time.TimeSpan
import java.util.Calendar

class DayStrategy : UsageReader<Long> {
    override fun keyOf(bucket: DataBucket) = startOfDay(bucket.startTs)
    override fun uidOf(bucket: DataBucket) = 1
    /**
     * The span is built from the first bucket only, from the start of its start day to the end of
     * the day containing its endTs.
     */
    override fun spanOf(buckets: List<DataBucket>) = buckets.first().run {
        TimeSpan(startOfDay(startTs), with(Calendar.getInstance()) { timeInMillis = endTs; setEndOfDay(this); timeInMillis })
    }
}
