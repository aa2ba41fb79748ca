/*
 * Holds the received and sent byte counts for one uid over a start-to-end timestamp range; the
 * counts are mutable so that sums can accumulate in place.
 */
package app.datausage.model

data class DataBucket(
    val uid: Int = -1,
    val startTs: Long = 0,
    val endTs: Long = 0,
    var rxBytes: Long = 0,
    var txBytes: Long = 0,
) {
    val totalBytes: Long get() = rxBytes + txBytes

    companion object Factory {
        fun createEmpty(): DataBucket {
            return DataBucket()
        }
    }

}
