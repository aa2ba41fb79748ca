/*
 * Fills the whole bounds in purple except for a V-shaped notch cut into the middle of the top
 * edge. The path is rebuilt only in onSizeChanged, and onDraw just paints it, so the shape follows
 * size changes alone.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DimensionUtils;

public final class TextViewClubVivaSubtitleDrawable extends MCareDrawable {

    protected int mBackgroundColor;
    protected android.graphics.Path mBackgroundPath;
    protected android.graphics.Paint mBackgroundPaint;
    protected int mSlitWidthPx;


    // constructors
    public TextViewClubVivaSubtitleDrawable(@NonNull Context context) {
        super(context);

        mBackgroundColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Supporting_Purple);
        // Sets the notch width at its top edge; the notch depth is half of this.
        mSlitWidthPx = DimensionUtils.dpToPx(context, 20.0f);

        mBackgroundPath = new android.graphics.Path();
        mBackgroundPaint = new android.graphics.Paint();
        mBackgroundPaint.setStyle(android.graphics.Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(android.graphics.Canvas canvas, SelectorState state) {
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);

    }


    @Override
    protected void onSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        mBackgroundPath.reset();
        mBackgroundPath.moveTo(0.0f, 0.0f);
        // Uses integer division; for a width of 200 and slit of 40, the notch runs from x 80 to
        // 120 with its tip at (100, 20).
        mBackgroundPath.lineTo(newWidth / 2 - mSlitWidthPx / 2, 0.0f);
        mBackgroundPath.lineTo(newWidth / 2, mSlitWidthPx / 2);
        mBackgroundPath.lineTo(newWidth / 2 + mSlitWidthPx / 2, 0.0f);
        mBackgroundPath.lineTo(newWidth, 0.0f);
        mBackgroundPath.lineTo(newWidth, newHeight);
        mBackgroundPath.lineTo(0.0f, newHeight);
        mBackgroundPath.close();
    }


    @Override
    protected boolean onStateChanged(SelectorState oldState, SelectorState newState) {
        // Returns false because the shape and color never depend on the selector state.
        return false;
    }
}
