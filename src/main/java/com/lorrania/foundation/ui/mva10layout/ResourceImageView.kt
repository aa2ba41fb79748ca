package com.lorrania.foundation.ui.mva10layout

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/**
 * An [ImageView] derivative able to keep track of its image [Drawable] set as resource.
 */
class ResourceImageView constructor(
    context: Context,
    attributeSet: AttributeSet?
): AppCompatImageView(context, attributeSet) {

    @DrawableRes var currentDrawableRes: Int? = null
        private set

    /**
     * The id is recorded before delegating. Images set any other way leave currentDrawableRes
     * unchanged.
     */
    override fun setImageResource(@DrawableRes resId: Int) {
        currentDrawableRes = resId
        super.setImageResource(resId)
    }
}
