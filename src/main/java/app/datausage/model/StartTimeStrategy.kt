/*
 * Keys buckets by their exact start time. A merged bucket gets uid 1 and spans from the earliest
 * start to the latest end, or 0 when the list is empty.
 */
package app.datausage.model

import com.ixvoza.mvax.time.TimeSpan

class StartTimeStrategy : UsageReader<Long> {
    override fun keyOf(bucket: DataBucket) = bucket.startTs
    override fun uidOf(bucket: DataBucket) = 1
    override fun spanOf(buckets: List<DataBucket>) = TimeSpan(
        buckets.map(DataBucket::startTs).minOrNull() ?: 0,
        buckets.map(DataBucket::endTs).maxOrNull() ?: 0
    )
}
