package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

/**
 * Passes only the context and 3, the bottom-right gravity.
 */
public final class EditTextHintArrowBottomRightDrawable extends HintArrowDrawable {

    public EditTextHintArrowBottomRightDrawable(final Context context) {
        super(context, 3);
    }
}
