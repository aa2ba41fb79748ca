/*
 * Parcelable, mutable holder for a banner background: an image URL, a drawable placeholder
 * resource and a color resource, each optional and null by default.
 */
package com.lorrania.purchase.ui.changeplan.banner

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class BannerBackgroundConfig(
        var backgroundUrl: String? = null,
        @DrawableRes var backgroundPlaceholder: Int? = null,
        @ColorRes var backgroundColor: Int? = null,
) : Parcelable
