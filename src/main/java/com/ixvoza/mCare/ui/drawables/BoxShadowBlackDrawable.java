/*
 * Box shadow drawable with the palette's neutral black as fill and neutral AF as shadow color,
 * both read through ContextCompat. The sizes are the parent's dp defaults.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

public final class BoxShadowBlackDrawable extends BoxShadowDrawable {
    public BoxShadowBlackDrawable(@NonNull final Context context) {
        super(context,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_Black),
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_AF));
    }
}
