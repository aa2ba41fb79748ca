/*
 * Configures a hint arrow drawable with fixed arguments: 1, a palette color, two zeros, then 92,
 * 20 and 10 dp converted to pixels, and two final zeros.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DimensionUtils;

public final class PopupFragmentSearchAreaDrawable extends HintArrowDrawable {

    public PopupFragmentSearchAreaDrawable(Context context) {
        super(context, 1,
            ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC),
            0, 0,
            DimensionUtils.dpToPx(context, 92f),
            DimensionUtils.dpToPx(context, 20f),
            DimensionUtils.dpToPx(context, 10f),
            0, 0);
    }
}
