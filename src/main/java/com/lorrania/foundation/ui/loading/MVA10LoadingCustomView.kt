/*
 * A vertical, centered loading indicator. It inflates a layout holding a Lottie animation and a
 * title, sizes the animation from XML attributes, then styles and fills in the title. The lazy
 * view lookups resolve only after the inflation at the start of init, and every attribute read
 * comes before the array is recycled. setLoadingText can change the title later, passing it
 * through Localizer.translate first.
 */
package com.lorrania.foundation.ui.loading

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.lorrania.foundation.DimenRes
import com.lorrania.foundation.Ids
import com.lorrania.foundation.LayoutIds
import com.lorrania.foundation.StringIds
import com.lorrania.foundation.Styleable
import com.lorrania.foundation.localization.Localizer

class MVA10LoadingCustomView
/**
 * The constructor of the "loading" custom view component
 *
 * Defines its orientation, gravity and apply internal attributes to its children
 */
constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    // lazy with !! means a missing id fails on first access. That first access happens in init,
    // after inflation has added the children.
    private val tvTitle by lazy { findViewById<TextView>(Ids.loadingTitle)!! }
    private val viewLoading by lazy { findViewById<LottieAnimationView>(Ids.loadingAnimation)!! }

    init {
        View.inflate(context, LayoutIds.loadingCustomView, this)

        // Set orientation
        orientation = VERTICAL

        // Set gravity
        gravity = Gravity.CENTER

        // Apply styles to children from attributes
        val array = context.obtainStyledAttributes(attrs, Styleable.chipAttrs)

        // Width and height fall back to the loadingWidth and loadingHeight dimensions when the
        // attributes are absent. The animation's layout params are edited in place.
        viewLoading.layoutParams.apply {
            width = array.getDimensionPixelSize(
                Styleable.chipAttrsWidth,
                context.resources.getDimensionPixelSize(DimenRes.loadingWidth)
            )
            height = array.getDimensionPixelSize(
                Styleable.chipAttrsHeight,
                context.resources.getDimensionPixelSize(DimenRes.loadingHeight)
            )
        }

        TextViewCompat.setTextAppearance(tvTitle, array.getResourceId(Styleable.chipAttrsTextAppearance, StringIds.stringResId))

        setLoadingText(array.getString(Styleable.chipAttrsText))

        // The TypedArray must be recycled after use, so every read from it stays above this call.
        array.recycle()
    }

    fun setLoadingText(text: String?) {
        tvTitle.text = Localizer.translate(text)
    }
}
