package com.lorvolix.mva10.foundation.ui.confirmationquickaction

/**
 * What the confirmation quick-action layout shows: the icon, the texts and whether the secondary
 * button is there.
 */
interface ConfirmationQuickActionData {
    val icon: Int?
    val title: String
    val message: String
    val primaryButtonText: String
    val secondaryButtonText: String?
    val isSecondaryButtonVisible: Boolean
}
