/*
 * Ranks thermal severity by code from NONE (0) to SHUTDOWN (6), with UNKNOWN at -1; fromCode
 * returns UNKNOWN for any unlisted code.
 */
package com.tm.monitoring.battery

import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.Q)
@Suppress("MagicNumber")
enum class ThermalStatus(val code: Int) {
    UNKNOWN(-1),
    NONE(0),
    LIGHT(1),
    MODERATE(2),
    SEVERE(3),
    CRITICAL(4),
    EMERGENCY(5),
    SHUTDOWN(6);

    /**
     * Ordering is by code, so UNKNOWN counts as below NONE: UNKNOWN.isBelow(NONE) is true.
     */
    fun isAtLeast(threshold: ThermalStatus) = code >= threshold.code
    fun isBelow(threshold: ThermalStatus) = code < threshold.code

    companion object {
        @JvmStatic
        fun fromCode(code: Int) = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
