package com.lorvolix.mva10.foundation.ui.resultoverlay

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import kotlinx.parcelize.Parcelize

/**
 * The texts, icon, background and style of a result overlay; kept in the fragment's arguments.
 */
@Parcelize
data class ResultOverlayContent(
    val title: String? = null,
    val message: String? = null,
    val footerMessage: String? = null,
    val caption: String? = null,
    @DrawableRes val iconRes: Int? = null,
    @ColorRes val backgroundRes: Int? = null,
    @StyleRes val contentStyle: Int = 0,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null,
    val thirdButtonText: String? = null
) : Parcelable
