/*
 * Builds the same HintArrowDrawable as the dark variant, with the same color, radii and final
 * true. It differs only in passing the integer 3 instead of 2 as the second argument.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class ValidationErrorTextViewDarkRightArrowDrawable extends HintArrowDrawable {

    // constructors
    public ValidationErrorTextViewDarkRightArrowDrawable(Context context) {
        super(context, 3, ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_33),
                context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
                context.getResources().getDimensionPixelSize(R.dimen.view_hint_arrow_edge_radius),
                true);
    }
}
