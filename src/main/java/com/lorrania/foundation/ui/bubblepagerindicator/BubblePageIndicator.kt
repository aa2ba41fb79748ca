package com.lorrania.foundation.ui.bubblepagerindicator

import android.content.Context
import android.util.AttributeSet

/**
 * The bubble indicator the tutorial layout places: it has as many pages as its pager item gives.
 */
class BubblePageIndicator @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null
) : BubblePagerIndicator(context, attributes) {

    override val count: Int
        get() = if (viewPagerAdapter == null) 0 else currentPage + 1
}
