/*
 * Hint arrow drawable built with the value 1, palette white, the clickable corner radius in
 * pixels, 0, 20dp converted to pixels, and false. It differs from the bottom-right combo box
 * variant only in that first value.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DimensionUtils;

public final class ComboBoxHintArrowTopRightDrawable extends HintArrowDrawable {

    public ComboBoxHintArrowTopRightDrawable(final Context context) {
        super(context,
                1,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
                context.getResources().getDimensionPixelSize(R.dimen.view_clickable_corner_radius),
                0,
                DimensionUtils.dpToPx(context, 20f),
                false);
    }
}
