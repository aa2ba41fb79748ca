/*
 * Configures HintArrowDrawable with the Neutral_EB color and the shared corner and arrow edge
 * radius resources. The remaining arguments, 2 and true, are the same as in the dark and grey
 * variants.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class ValidationErrorTextViewLightDrawable extends HintArrowDrawable {

    // constructors
    public ValidationErrorTextViewLightDrawable(Context context) {
        super(context,
                2,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB),
                context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
                context.getResources().getDimensionPixelSize(R.dimen.view_hint_arrow_edge_radius),
                true);
    }

}
