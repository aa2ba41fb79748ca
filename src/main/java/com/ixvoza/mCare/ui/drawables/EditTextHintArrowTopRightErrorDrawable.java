/*
 * Hint arrow drawable that passes the value 1 plus the palette's core red color. It matches the
 * plain top-right variant except for that added color.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class EditTextHintArrowTopRightErrorDrawable extends HintArrowDrawable {

    public EditTextHintArrowTopRightErrorDrawable(final Context context) {
        super(context, 1, ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Core_Red));
    }
}
