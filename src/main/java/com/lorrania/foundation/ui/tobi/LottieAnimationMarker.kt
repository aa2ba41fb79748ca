/*
 * Holds the optional start and end marker names that set the range bindLottieAnimation plays.
 */
package com.lorrania.foundation.ui.tobi

data class LottieAnimationMarker(
    val startFrameName: String?,
    val endFrameName: String?
)
