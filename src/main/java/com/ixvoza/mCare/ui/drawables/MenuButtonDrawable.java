/*
 * Paints a menu button background in three layers: a box shadow, a filled rectangle inset by the
 * shadow radius and lifted by the shadow offset, and a colored stripe over its left edge.
 * Subclasses choose only the stripe color resource. onBackgroundSizeChanged builds mShadow from
 * the inset bounds and must run before onDraw, which paints shadow, fill and stripe in that order
 * so each layer covers the one before.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.render.shadow.Shadow;
import com.ixvoza.mCare.render.shadow.ShadowFactory;
import com.ixvoza.mCare.utils.DimensionUtils;

abstract class MenuButtonDrawable extends HighlightBorderDrawable {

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


    /**
     * Package-private, so only subclasses in this package can create it; every size is converted
     * from dp once here.
     */
    MenuButtonDrawable(@NonNull Context context, @ColorRes int leftStripeColor) {
        super(context);

        mLeftStripeWidthPx = DimensionUtils.dpToPx(context, 10f);
        mLeftStripeColor = ContextCompat.getColor(context, leftStripeColor);

        mBackgroundNormalColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);
        mBackgroundPressedColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_F4);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundNormalColor);
        mBackgroundPaint.setAntiAlias(false);

        mShadow = null;
        mShadowBounds = new RectF();
        mShadowRadiusPx = DimensionUtils.dpToPx(context, 3f);
        mShadowElevationPx = DimensionUtils.dpToPx(context, 2.5f);
        mShadowOffsetY = DimensionUtils.dpToPx(context, 1.5f);
        mShadowColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mShadowPaint.setColor(mShadowColor);
    }

    @Override
    protected boolean onStateChanged(@NonNull SelectorState prevState, @NonNull SelectorState newState) {
        // The pressed flag is added to the superclass checks because onDraw picks the fill color
        // from it.
        return super.onStateChanged(prevState, newState) || prevState.pressed != newState.pressed;
    }

    @Override
    protected void onBackgroundSizeChanged(int oldW, int oldH, int w, int h) {
        // Example with radius 6 px, offset 3 px, w 200 and h 100: left 6, top 3, right 194, bottom
        // 91, leaving room for the shadow on the sides and bottom.
        mShadowBounds.left = mShadowRadiusPx;
        mShadowBounds.top = mShadowRadiusPx - mShadowOffsetY;
        mShadowBounds.right = w - mShadowRadiusPx;
        mShadowBounds.bottom = h - mShadowRadiusPx - mShadowOffsetY;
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

        // Drawing the shadow shifted down by the offset places it under the lifted fill, so it
        // shows below the fill's bottom edge.
        mShadow.drawAt(canvas, 0f, mShadowOffsetY);


        // background
        mBackgroundPaint.setColor(state.pressed ? mBackgroundPressedColor : mBackgroundNormalColor);
        canvas.drawRect(mShadowRadiusPx, mShadowRadiusPx - mShadowOffsetY, w - mShadowRadiusPx, h - mShadowRadiusPx - mShadowOffsetY, mBackgroundPaint);
        //left stripe
        mBackgroundPaint.setColor(mLeftStripeColor);
        // The stripe starts at the inset left edge and ends at x = mLeftStripeWidthPx, so its
        // visible width is stripe width minus radius, e.g. 20 - 6 = 14 px.
        canvas.drawRect(mShadowRadiusPx, mShadowRadiusPx - mShadowOffsetY, mLeftStripeWidthPx, h - mShadowRadiusPx - mShadowOffsetY, mBackgroundPaint);
    }
}
