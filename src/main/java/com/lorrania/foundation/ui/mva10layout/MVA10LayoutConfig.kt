/*
 * Serializable settings for an MVA10 layout screen: toolbar mode, background gradient, title,
 * toolbar style and color, and optional custom background dimensions.
 */
package com.lorrania.foundation.ui.mva10layout

import androidx.annotation.ColorRes
import java.io.Serializable

data class MVA10LayoutConfig(
    val toolbar: LayoutMode,
    val background: GradientStyle,
    val title: String = "",
    val toolbarColor: BackgroundStyle = BackgroundStyle.WHITE_WITH_SEPARATOR,
    @ColorRes val toolbarElementsColor: Int = 0xFFFFFFFF.toInt(),
    val customBGConfig: Dimensions? = null
): Serializable
