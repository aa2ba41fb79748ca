/*
 * Paints a menu button background as a box shadow, a fill and a left stripe in a fixed palette
 * color, with shadow radius and offset both 0 dp so every layer starts at the drawable's edges.
 * The fill uses the same color resource for normal and pressed, so pressing does not change its
 * look. onBackgroundSizeChanged builds mShadow, which onDraw needs before painting shadow, fill
 * and stripe in that order.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.render.shadow.Shadow;
import com.ixvoza.mCare.render.shadow.ShadowFactory;
import com.ixvoza.mCare.utils.DimensionUtils;

public final class MenuButtonDrawablePrivacyPolicy extends HighlightBorderDrawable {

    protected Paint mBackgroundPaint;
    protected int mBackgroundNormalColor;
    protected int mBackgroundPressedColor;

    protected int mLeftStripeWidthPx;
    protected int mLeftStripeColor;

    protected Shadow mShadow;
    protected Paint mShadowPaint;
    protected RectF mShadowBounds;
    protected int mShadowColor;
    protected int mShadowRadiusPx;
    protected int mShadowOffsetY;
    protected int mShadowElevationPx;


    public MenuButtonDrawablePrivacyPolicy(@NonNull Context context) {
        super(context);

        mLeftStripeWidthPx = DimensionUtils.dpToPx(context, 10f);
        // The stripe color is fixed here rather than passed in, so the constructor takes only the
        // context.
        mLeftStripeColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Supporting_BlueLagoon);

        mBackgroundNormalColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);
        mBackgroundPressedColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundNormalColor);
        mBackgroundPaint.setAntiAlias(false);

        mShadow = null;
        mShadowBounds = new RectF();
        // With radius and offset at zero, the bounds below and the drawn rectangles reduce to the
        // full width and height.
        mShadowRadiusPx =  DimensionUtils.dpToPx(context, 0f);
        mShadowElevationPx = DimensionUtils.dpToPx(context, 2.5f);
        mShadowOffsetY = DimensionUtils.dpToPx(context, 0f);
        mShadowColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mShadowPaint.setColor(mShadowColor);
    }

    @Override
    protected boolean onStateChanged(@NonNull SelectorState prevState, @NonNull SelectorState newState) {
        // Reports pressed changes on top of the superclass checks; onDraw reads the flag to choose
        // the fill color.
        return super.onStateChanged(prevState, newState) || prevState.pressed != newState.pressed;
    }

    @Override
    protected void onBackgroundSizeChanged(int oldW, int oldH, int w, int h) {
        // Example with w 200 and h 100: bounds 0, 0, 200, 100, the whole drawable.
        mShadowBounds.left = mShadowRadiusPx;
        mShadowBounds.top = mShadowRadiusPx - mShadowOffsetY;
        mShadowBounds.right = w - mShadowRadiusPx;
        mShadowBounds.bottom = h - mShadowRadiusPx - mShadowOffsetY;
        // The previous shadow is passed back to the factory together with the new bounds.
        mShadow = ShadowFactory.box(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow);
    }

    @Override
    protected void onHighlightBorderSizeChanged(int oldW, int oldH, int w, int h) {
        //no op
    }

    @Override
    protected void onDraw(Canvas canvas, SelectorState state) {
        int w = getCurrentWidth();
        int h = getCurrentHeight();

        mShadow.drawAt(canvas, 0f, mShadowOffsetY);

        // background
        mBackgroundPaint.setColor(state.pressed ? mBackgroundPressedColor : mBackgroundNormalColor);
        canvas.drawRect(mShadowRadiusPx, mShadowRadiusPx - mShadowOffsetY, w - mShadowRadiusPx, h - mShadowRadiusPx - mShadowOffsetY, mBackgroundPaint);
        //left stripe
        mBackgroundPaint.setColor(mLeftStripeColor);
        // The stripe spans x 0 to mLeftStripeWidthPx over the full height, painted with the
        // background paint after its color is switched.
        canvas.drawRect(mShadowRadiusPx, mShadowRadiusPx - mShadowOffsetY, mLeftStripeWidthPx, h - mShadowRadiusPx - mShadowOffsetY, mBackgroundPaint);
    }
}
