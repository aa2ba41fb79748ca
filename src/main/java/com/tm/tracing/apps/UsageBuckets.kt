/*
 * Sums per-day traffic from usage buckets, splitting received and sent bytes into roaming and
 * non-roaming totals.
 */
package com.tm.tracing.apps

import com.tm.tracing.apps.NetworkDataUsage.UsageBucket2
import com.tm.util.time.TimeUtils

object UsageBuckets {
    // Roaming state of a bucket counted while roaming
    private const val ROAMING_YES = 2

    /**
     * Days are keyed by the start of day of each bucket's startTime, so a bucket crossing midnight
     * counts wholly toward its start day; each day folds into a fresh UsageAggregate.
     */
    @JvmStatic
    fun groupByDay(usageBuckets: List<UsageBucket2>): Map<Long, UsageAggregate> =
        usageBuckets.groupBy { TimeUtils.startOfDay(it.startTime) }
            .mapValues { (_, buckets) -> buckets.fold(UsageAggregate()) { acc, b -> acc.add(b) } }

    data class UsageAggregate(
        var nonRoamingRx: Long = 0L,
        var nonRoamingTx: Long = 0L,
        var roamingRx: Long = 0L,
        var roamingTx: Long = 0L
    ) {
        /**
         * Mutates and returns this so it can serve as a fold step; any roaming value other than 2
         * counts as non-roaming.
         */
        fun add(bucket: UsageBucket2): UsageAggregate {
            if (bucket.roaming == ROAMING_YES) {
                roamingRx += bucket.rxBytes
                roamingTx += bucket.txBytes
            } else {
                nonRoamingRx += bucket.rxBytes
                nonRoamingTx += bucket.txBytes
            }
            return this
        }
    }
}
