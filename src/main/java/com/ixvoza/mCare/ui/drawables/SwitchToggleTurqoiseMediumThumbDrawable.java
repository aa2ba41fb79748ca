/*
 * Sets the thumb to 24 dp, which the base constructor turns into the square intrinsic size in
 * pixels.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;

public class SwitchToggleTurqoiseMediumThumbDrawable extends SwitchToggleTurqoiseThumbDrawable {

    public SwitchToggleTurqoiseMediumThumbDrawable(@NonNull Context context) {
        super(context);
    }

    @Override protected float getThumbSizeDP() {
        return 24;
    }
}
