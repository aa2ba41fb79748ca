/*
 * Sets the thumb to 32 dp; the base constructor reads this constant for both intrinsic width and
 * height.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;

public class SwitchToggleTurqoiseLargeThumbDrawable extends SwitchToggleTurqoiseThumbDrawable {

    public SwitchToggleTurqoiseLargeThumbDrawable(@NonNull Context context) {
        super(context);
    }

    @Override protected float getThumbSizeDP() {
        return 32;
    }
}
