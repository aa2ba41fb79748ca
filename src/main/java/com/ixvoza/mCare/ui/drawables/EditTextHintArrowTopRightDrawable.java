/*
 * Hint arrow drawable built from just the context and the value 1.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

public final class EditTextHintArrowTopRightDrawable extends HintArrowDrawable {

    public EditTextHintArrowTopRightDrawable(final Context context) {
        super(context, 1);
    }
}
