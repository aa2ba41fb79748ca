package com.ixvoza.mCare.ui.models

/**
 * Texts of a change-plan error that the screen shows with one button.
 */
data class ErrorContent(
    val title: String,
    val message: String,
    val buttonText: String
)
