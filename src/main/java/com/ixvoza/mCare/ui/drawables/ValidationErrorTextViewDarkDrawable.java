/*
 * Configures HintArrowDrawable with the Neutral_33 color plus the clickable corner radius and the
 * hint arrow edge radius read from dimension resources. It passes the integer 2 and true as they
 * stand, which matches the grey and light variants.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class ValidationErrorTextViewDarkDrawable extends HintArrowDrawable {

    // constructors
    public ValidationErrorTextViewDarkDrawable(Context context) {
        super(context,
                2,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_33),
                context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
                context.getResources().getDimensionPixelSize(R.dimen.view_hint_arrow_edge_radius),
                true);
    }
}
