/*
 * Describes one tutorial page: its text, an image source with a placeholder, and the frame range
 * its animation plays.
 */
package com.lorrania.foundation.ui.tutorialView

data class TutorialItem(
    val title: String?,
    val description: String?,
    val animationStartTime: Int?,
    val animationEndTime: Int?,
    val imageUrl: String?,
    val imagePlaceholderRes: Int?
)
