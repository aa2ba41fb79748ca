/*
 * Holds received and transmitted byte counts, built directly or copied from a DataBucket, and
 * reports their sum.
 */
package com.ixvoza.mvax.data

import app.datausage.model.DataBucket
import androidx.annotation.Keep

@Keep
data class DataUsage(val rxBytes: Long = 0, val txBytes: Long = 0) {
    val totalBytes: Long get() = rxBytes + txBytes

    companion object {
        fun fromBucket(bucket: DataBucket): DataUsage = DataUsage(bucket.rxBytes, bucket.txBytes)
    }
}
