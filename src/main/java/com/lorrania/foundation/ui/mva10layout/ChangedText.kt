package com.lorrania.foundation.ui.mva10layout

/**
 * Wrapper data class for text change events.
 *
 * @property[text] the text after the change.
 * @property[start] the start index of the change.
 * @property[lengthBefore] the length of the text that has been replaced.
 * @property[lengthAfter] the length of the text replacing the old one.
 */
data class ChangedText(
    val text: String,
    val start: Int,
    val lengthBefore: Int,
    val lengthAfter: Int
)
