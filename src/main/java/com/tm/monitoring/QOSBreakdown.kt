/*
 * Holds time split into full, limited and no service plus a total, all defaulting to zero, and
 * @Keep protects it from code shrinking.
 */
package com.tm.monitoring

import androidx.annotation.Keep

@Keep
data class QOSBreakdown(
    val timeFullService: Long = 0,
    val timeLimitedService: Long = 0,
    val timeNoService: Long = 0,
    val totalTime: Long = 0,
)
