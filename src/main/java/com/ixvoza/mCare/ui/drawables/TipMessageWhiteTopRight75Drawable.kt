/*
 * Supplies a white hint-arrow drawable by passing fixed arguments to HintArrowDrawable, including
 * a palette colour and two corner radii read from dimension resources.
 */
package com.ixvoza.mCare.ui.drawables

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.ixvoza.mCare.R

@Keep
class TipMessageWhiteTopRight75Drawable(context: Context) : HintArrowDrawable(
    context,
    5,
    ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
    context.resources.getDimensionPixelSize(R.dimen.view_clickable_corner_radius_zero),
    context.resources.getDimensionPixelSize(R.dimen.view_hint_arrow_edge_radius),
    true
)
