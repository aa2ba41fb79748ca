/*
 * Power-save state with integer codes; fromCode maps 1 and 2 to states and every other value to
 * UNKNOWN.
 */
package com.tm.monitoring.battery

@Suppress("MagicNumber")
enum class PowerSaveMode(val code: Int) {
    UNKNOWN(0),
    INACTIVE(1),
    ACTIVE(2);

    companion object {
        @JvmStatic
        fun fromCode(code: Int) =
                when (code) {
                    1 -> INACTIVE
                    2 -> ACTIVE
                    else -> UNKNOWN
                }
    }
}
