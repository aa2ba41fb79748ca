package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

/**
 * Passes only the context and 2, as the bottom-left variant does.
 */
public final class EditTextHintArrowBottomRightDrawable extends HintArrowDrawable {

    public EditTextHintArrowBottomRightDrawable(final Context context) {
        super(context, 2);
    }
}
