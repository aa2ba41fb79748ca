/*
 * Hint arrow drawable built from just the context and the value 0.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

public final class EditTextHintArrowTopLeftDrawable extends HintArrowDrawable {

    public EditTextHintArrowTopLeftDrawable(final Context context) {
        super(context, 0);
    }
}
