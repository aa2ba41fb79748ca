/*
 * Merges buckets by a key chosen through a UsageReader strategy: uid, week, day or exact start
 * time. Each group is summed into one bucket, whose uid and span come from that same strategy.
 */
package app.datausage.model

import app.datausage.sumBuckets

class Grouping {

    companion object Grouper {

        /**
         * Kotlin's groupBy only creates non-empty groups, so sumBuckets always gets at least one
         * element. The map keeps the order in which each key first appears, and an empty input
         * gives an empty map.
         */
        private fun <K> groupBy(list: List<DataBucket>, rules: UsageReader<K>): Map<K, DataBucket> {
            return list.groupBy(rules::keyOf).mapValues {
                it.value.sumBuckets(rules)
            }
        }

        fun groupByUid(summaries: List<DataBucket>): Map<Int, DataBucket> {
            return groupBy(summaries, UidKeyStrategy())
        }

        fun groupByWeek(summaries: List<DataBucket>): Map<Long, DataBucket> {
            return groupBy(summaries, WeekStrategy())
        }

        fun groupByDay(summaries: List<DataBucket>): Map<Long, DataBucket> {
            return groupBy(summaries, DayStrategy())
        }

        fun groupByStartTime(summaries: List<DataBucket>): Map<Long, DataBucket> {
            return groupBy(summaries, StartTimeStrategy())
        }

    }

}
