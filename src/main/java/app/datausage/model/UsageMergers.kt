/*
 * Pairs mobile and wifi buckets that share a timestamp into usage buckets, in a map sorted by
 * timestamp. Only mobile timestamps appear, so wifi-only entries are dropped, and a missing wifi
 * bucket is passed as null.
 */
package app.datausage.model

import com.ixvoza.mvax.data.UsageBucket
import java.util.TreeMap

class UsageMergers {
    companion object Merger {
        fun merge(
            mobileBuckets: Map<Long, DataBucket>,
            wifiBuckets: Map<Long, DataBucket>,
        ): Map<Long, UsageBucket> {
            val result = TreeMap<Long, UsageBucket>()
            mobileBuckets.forEach { (timestamp, mobileBucket) ->
                result[timestamp] = UsageBucket(mobileBucket, wifiBuckets[timestamp])
            }
            return result
        }
    }
}
