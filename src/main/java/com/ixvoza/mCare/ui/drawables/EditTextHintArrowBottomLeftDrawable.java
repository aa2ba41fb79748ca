/*
 * Hint arrow drawable built from just the context and the value 2.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

public final class EditTextHintArrowBottomLeftDrawable extends HintArrowDrawable {

    public EditTextHintArrowBottomLeftDrawable(final Context context) {
        super(context, 2);
    }
}
