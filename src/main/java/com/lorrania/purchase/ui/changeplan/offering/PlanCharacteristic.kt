package com.lorrania.purchase.ui.changeplan.offering

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data model representing a single plan characteristic with an icon and description.
 */

@Parcelize
data class PlanCharacteristic(
    val icon: String? = null,
    val description: String? = null
) : Parcelable
