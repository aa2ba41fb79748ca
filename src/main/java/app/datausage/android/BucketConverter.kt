package app.datausage.android

import android.app.usage.NetworkStats
import app.datausage.model.DataBucket

/**
 * Copies a platform bucket into a DataBucket; the platform bucket is reused by the caller.
 */
object BucketConverter {
    fun toDataBucket(bucket: NetworkStats.Bucket) = DataBucket(
        bucket.uid,
        bucket.startTimeStamp,
        bucket.endTimeStamp,
        bucket.rxBytes,
        bucket.txBytes
    )
}
