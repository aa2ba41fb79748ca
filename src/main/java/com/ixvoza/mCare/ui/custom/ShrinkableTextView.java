package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * A text view whose text size shrinks, down to the platform's minimum auto-size step, so that the
 * text fits its bounds (the support orb's label).
 */
public class ShrinkableTextView extends MCareTextView {

    public ShrinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
