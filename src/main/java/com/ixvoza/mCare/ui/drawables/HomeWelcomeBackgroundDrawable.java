/*
 * Builds a welcome background as a speech bubble whose leg sits on the left edge, flush with the
 * bottom edge because the offset is zero, and curves down to the left.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DisplayUtils;

public class HomeWelcomeBackgroundDrawable extends SpeechBubbleDrawable {

    /**
     * For left placement this direction also sets the widening bit, so the leg box reaches the
     * base width (19 dp) into the bubble.
     */
    protected static final int SPEECH_LEG_FLAGS = LEG_DIRECTION_BOTTOM_TO_LEFT | LEG_PLACEMENT_LEFT;

    public HomeWelcomeBackgroundDrawable(@NonNull Context context) {
        super(context,
                ContextCompat.getColor(context, R.color.PALETTE_Local_Black_Transparent_B4),
                DisplayUtils.dpToPx(context, 20.0f),
                DisplayUtils.dpToPx(context, 19.0f),
                DisplayUtils.dpToPx(context, 20.0f),
                DisplayUtils.dpToPx(context, 10.0f),
                SPEECH_LEG_FLAGS,
                DisplayUtils.dpToPx(context, 0.0f),
                1.0f
        );
    }
}
