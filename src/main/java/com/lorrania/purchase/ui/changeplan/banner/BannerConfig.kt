/*
 * Parcelable, mutable banner settings passed through fragment arguments: an expand flag, a text
 * color resource and a nested background config, all null unless set.
 */
package com.lorrania.purchase.ui.changeplan.banner

import android.os.Parcelable
import androidx.annotation.ColorRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class BannerConfig(
        var expand: Boolean? = null,
        @ColorRes var textColor: Int? = null,
        var backgroundConfig: BannerBackgroundConfig? = null
) : Parcelable
