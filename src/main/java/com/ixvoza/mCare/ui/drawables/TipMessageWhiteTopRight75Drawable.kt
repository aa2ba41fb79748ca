package com.ixvoza.mCare.ui.drawables

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.ixvoza.mCare.R

@Keep
class TipMessageWhiteTopRight75Drawable(context: Context) : HintArrowDrawable(
    context = context,
    gravity = 5,
    color = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
    cornerRadius = context.resources.getDimensionPixelSize(R.dimen.view_clickable_corner_radius_zero),
    arrowSize = context.resources.getDimensionPixelSize(R.dimen.view_hint_arrow_edge_radius),
    allowFurtherOffset = true
)
