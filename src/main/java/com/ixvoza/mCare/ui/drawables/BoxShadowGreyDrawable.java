/*
 * Box shadow drawable with a neutral 66 fill and a neutral white shadow color, both read through
 * ContextCompat.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

@Keep
public class BoxShadowGreyDrawable extends BoxShadowDrawable {

    protected static final int BACKGROUND_COLOR_RES_ID = R.color.PALETTE_Vodafone_Neutral_66;
    /**
     * Hides the parent's field of the same name, so in this class the name means white, not
     * neutral CC.
     */
    protected static final int DEFAULT_SHADOW_COLOR_RES_ID = R.color.PALETTE_Vodafone_Neutral_White;

    public BoxShadowGreyDrawable(@NonNull final Context context) {
        super(context,
                ContextCompat.getColor(context, BACKGROUND_COLOR_RES_ID),
                ContextCompat.getColor(context, DEFAULT_SHADOW_COLOR_RES_ID));
    }
}
