/*
 * Builds a notification background as a speech bubble filled with a color resource. The leg sits
 * below the bubble's bottom edge, 35 dp in from the right edge, and its tip curves down to the
 * left.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DisplayUtils;

public class HomeNotificationBackgroundDrawable extends SpeechBubbleDrawable {

    /**
     * This direction allows bottom placement but sets no widening bit for it, so the leg box stays
     * below the bubble.
     */
    protected static final int SPEECH_LEG_FLAGS = LEG_DIRECTION_BOTTOM_TO_LEFT | LEG_PLACEMENT_BOTTOM;

    public HomeNotificationBackgroundDrawable(@NonNull Context context) {
        super(context,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White),
                DisplayUtils.dpToPx(context, 20.0f),
                DisplayUtils.dpToPx(context, 17.0f),
                DisplayUtils.dpToPx(context, 28.0f),
                DisplayUtils.dpToPx(context, 12.0f),
                SPEECH_LEG_FLAGS,
                DisplayUtils.dpToPx(context, 35.0f),
                0.65f
        );
    }
}
