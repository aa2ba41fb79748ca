/*
 * Keys buckets by uid and keeps that uid. The merged span runs from the earliest start to the
 * latest end, falling back to 0 for an empty list.
 */
package app.datausage.model

import com.ixvoza.mvax.time.TimeSpan

class UidKeyStrategy : UsageReader<Int> {
    override fun keyOf(bucket: DataBucket) = bucket.uid
    override fun uidOf(bucket: DataBucket) = bucket.uid
    override fun spanOf(buckets: List<DataBucket>) = TimeSpan(
        buckets.map(DataBucket::startTs).minOrNull() ?: 0,
        buckets.map(DataBucket::endTs).maxOrNull() ?: 0
    )
}
