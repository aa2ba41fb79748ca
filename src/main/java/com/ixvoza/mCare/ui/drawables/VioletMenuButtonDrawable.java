/*
 * Menu button drawable that hands the Violet palette color resource to MenuButtonDrawable, which
 * does all the drawing.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.R;

public final class VioletMenuButtonDrawable extends MenuButtonDrawable {

    // constructors
    public VioletMenuButtonDrawable(@NonNull Context context) {
        super(context, R.color.PALETTE_Vodafone_Supporting_Violet);
    }
}
