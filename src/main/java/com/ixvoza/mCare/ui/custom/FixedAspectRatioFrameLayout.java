/*
 * Measures the frame so its width to height matches aspectWidth to aspectHeight from XML
 * attributes, acting as a plain FrameLayout when either value is missing or not positive.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixvoza.mCare.StyleableAttrIds;

/**
 * An extension of FrameLayout that automatically sizes a view to maintain a particular aspect ratio.
 */
@SuppressWarnings("unused")
public class FixedAspectRatioFrameLayout extends FrameLayout {

    private int aspectWidth;
    private int aspectHeight;

    public FixedAspectRatioFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // -1 marks an unset ratio, which disables the sizing in onMeasure.
        aspectWidth = -1;
        aspectHeight = -1;
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.attrSetF, defStyleAttr, defStyleRes);
            aspectWidth = a.getInt(1, aspectWidth);
            aspectHeight = a.getInt(0, aspectHeight);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectWidth <= 0 || aspectHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Only the spec sizes are used, not their modes; a size of 0 is treated as free and
        // derived from the other side.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSize == 0) {
            heightSize = widthSize * aspectHeight / aspectWidth;
        }
        else if (widthSize == 0) {
            widthSize = heightSize * aspectWidth / aspectHeight;
        }
        else {
            // With both sides given, the largest box that fits is chosen. Example for 16:9 in 320
            // by 400: 320 * 9 / 16 = 180 fits, giving 320 by 180; in 320 by 100 it does not, so
            // width becomes 100 * 16 / 9 = 177 after integer division.
            int potentialHeight = widthSize * aspectHeight / aspectWidth;
            if (potentialHeight <= heightSize) {
                heightSize = potentialHeight;
            }
            else {
                widthSize = heightSize * aspectWidth / aspectHeight;
            }
        }

        // Both sides are forced EXACTLY so the children are measured against the computed box.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
