/*
 * Inner shadow drawable given the fixed int 0xffffffff. After super returns, mShadowOffsetY is
 * overwritten with 1.05dp in pixels.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import com.ixvoza.mCare.utils.DimensionUtils;

public final class EditTextInnerShadowDrawable extends InnerShadowDrawable {
    public EditTextInnerShadowDrawable(final Context context) {
        super(context, 0xffffffff);

        mShadowOffsetY = DimensionUtils.dpToPx(context, 1.05f);
    }
}
