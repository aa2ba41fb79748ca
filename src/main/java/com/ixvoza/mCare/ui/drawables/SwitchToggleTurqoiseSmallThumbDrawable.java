/*
 * Sets the thumb to 20 dp; a constant is required because the base constructor calls this
 * override.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import androidx.annotation.NonNull;

public class SwitchToggleTurqoiseSmallThumbDrawable extends SwitchToggleTurqoiseThumbDrawable {

    public SwitchToggleTurqoiseSmallThumbDrawable(@NonNull Context context) {
        super(context);
    }

    @Override protected float getThumbSizeDP() {
        return 20f;
    }
}
