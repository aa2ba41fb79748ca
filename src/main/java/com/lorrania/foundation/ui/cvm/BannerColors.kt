package com.lorrania.foundation.ui.cvm

import androidx.annotation.ColorRes

/**
 * Lightweight wrapper that carries color resource identifiers for gradients or backgrounds.
 */
class BannerColors private constructor(
    @ColorRes val colorRes: Int,
    @ColorRes val secondaryColorRes: Int? = null,
    @ColorRes val tertiaryColorRes: Int? = null
) {

    /**
     * The secondary color goes into the tertiary slot, leaving the middle slot null.
     */
    constructor(@ColorRes primary: Int, @ColorRes secondary: Int) : this(primary, null, secondary)
}
