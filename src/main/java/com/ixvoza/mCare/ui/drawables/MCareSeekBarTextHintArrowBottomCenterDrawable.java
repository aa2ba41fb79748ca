/*
 * Configures a HintArrowDrawable by passing the fixed value 4 with the context.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

public final class MCareSeekBarTextHintArrowBottomCenterDrawable extends HintArrowDrawable {

    public MCareSeekBarTextHintArrowBottomCenterDrawable(Context context){
        super(context, 4);
    }
}
