/*
 * Adds up the received and sent bytes of a non-empty bucket list into one new bucket, whose uid
 * and time span come from the given rules.
 */
package app.datausage

import app.datausage.model.DataBucket
import app.datausage.model.UsageReader

fun <K> List<DataBucket>.sumBuckets(rules: UsageReader<K>): DataBucket {
    val (min, max) = rules.spanOf(this)
    // The uid comes from the first element, so an empty list throws here.
    val sum = DataBucket(
        rules.uidOf(first()),
        min,
        max
    )
    forEach {
        sum.apply {
            rxBytes += it.rxBytes
            txBytes += it.txBytes
        }
    }
    return sum
}
