/*
 * Abstract drawable that paints a shadow box behind a solid rectangle. The constructors set up the
 * fill and shadow paints and convert the dp defaults for radius, elevation and vertical offset
 * into pixels. onSizeChanged then builds the Shadow from the inset rectangle through
 * ShadowFactory. onDraw paints that shadow with a downward offset and fills the rectangle over it.
 * Selector state never changes what is drawn.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.render.shadow.Shadow;
import com.ixvoza.mCare.render.shadow.ShadowFactory;
import com.ixvoza.mCare.utils.DimensionUtils;

abstract class BoxShadowDrawable extends MCareDrawable {

    protected static final float DEFAULT_SHADOW_RADIUS_DP = 3.0f;
    protected static final float DEFAULT_SHADOW_ELEVATION_DP = 2.5f;
    protected static final float DEFAULT_SHADOW_OFFSET_Y_DP = 1.5f;
    protected static final int DEFAULT_SHADOW_COLOR_RES_ID = R.color.PALETTE_Vodafone_Neutral_CC;

    protected int mBackgroundColor;
    protected Paint mBackgroundPaint;

    /**
     * Stays null until the first onSizeChanged. onDraw calls drawAt on it without a check, so a
     * size must be set before the first draw.
     */
    protected @Nullable Shadow mShadow;
    protected RectF mShadowBounds;

    protected int mShadowRadiusPx;
    protected int mShadowElevationPx;
    protected int mShadowOffsetY;

    protected int mShadowColor;
    protected Paint mShadowPaint;

    public BoxShadowDrawable(@NonNull final Context context, @ColorInt final int backgroundColor) {
        this(context, backgroundColor,
                ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC));
    }

    public BoxShadowDrawable(@NonNull final Context context,
                             @ColorInt final int backgroundColor, @ColorInt final int shadowColor) {
        super(context);

        mBackgroundColor = backgroundColor;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(false);

        mShadow = null;
        mShadowBounds = new RectF();

        // Converted once, here, so a later change in density does not alter these pixel values.
        mShadowRadiusPx = DimensionUtils.dpToPx(context, DEFAULT_SHADOW_RADIUS_DP);
        mShadowElevationPx = DimensionUtils.dpToPx(context, DEFAULT_SHADOW_ELEVATION_DP);
        mShadowOffsetY = DimensionUtils.dpToPx(context, DEFAULT_SHADOW_OFFSET_Y_DP);

        mShadowColor = shadowColor;
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setFlags replaces the whole flag set, so only bitmap filtering is on.
        mShadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mShadowPaint.setColor(mShadowColor);
    }

    @Override
    protected void onDraw(final Canvas canvas, SelectorState state) {
        final int width = getCurrentWidth();
        final int height = getCurrentHeight();

        // draw shadow
        mShadow.drawAt(canvas, 0, mShadowOffsetY);

        // draw background
        mBackgroundPaint.setColor(mBackgroundColor);
        // Same rectangle as mShadowBounds: inset by the radius, then raised by the offset.
        // Example: 100x50 bounds, radius 6px and offset 3px give 6,3 to 94,41, while drawAt gets y
        // offset 3.
        canvas.drawRect(mShadowRadiusPx, mShadowRadiusPx - mShadowOffsetY, width - mShadowRadiusPx, height - mShadowRadiusPx - mShadowOffsetY, mBackgroundPaint);
    }

    @Override
    protected void onSizeChanged(final int previousWidth, final int previousHeight, final int currentWidth, final int currentHeight) {

        mShadowBounds.left = mShadowRadiusPx;
        mShadowBounds.top = mShadowRadiusPx - mShadowOffsetY;
        mShadowBounds.right = currentWidth - mShadowRadiusPx;
        mShadowBounds.bottom = currentHeight - mShadowRadiusPx - mShadowOffsetY;

        // Hands the previous Shadow, null on the first call, back to the factory together with the
        // new bounds, radius, elevation and color.
        mShadow = ShadowFactory.box(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow);
    }

    @Override
    protected boolean onStateChanged(final SelectorState previousState, final SelectorState currentState) {
        // Always false, and onDraw ignores its state argument, so every selector state draws the
        // same.
        return false;
    }
}
