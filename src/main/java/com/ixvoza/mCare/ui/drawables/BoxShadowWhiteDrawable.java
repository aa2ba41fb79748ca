/*
 * Box shadow drawable with a neutral white fill. It uses the two-argument parent constructor, so
 * the shadow keeps the default neutral CC color.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class BoxShadowWhiteDrawable extends BoxShadowDrawable {
    public BoxShadowWhiteDrawable(@NonNull final Context context) {
        super(context,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White));
    }
}
