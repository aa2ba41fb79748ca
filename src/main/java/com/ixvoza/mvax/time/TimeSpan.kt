/*
 * Holds a start and end timestamp as one range.
 */
package com.ixvoza.mvax.time

import androidx.annotation.Keep

@Keep
data class TimeSpan(val startTs: Long, val endTs: Long)
