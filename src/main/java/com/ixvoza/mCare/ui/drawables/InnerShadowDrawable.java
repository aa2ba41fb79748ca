/*
 * Draws a rounded field with a highlight border and an inset shadow along its inner edge, painted
 * over whatever HighlightBorderDrawable draws. When the border area is resized, it rebuilds the
 * border outline with the stroke centred just inside the drawable's edge. When the background area
 * is resized, it rebuilds the inner shadow and a background outline inset by the full border
 * width. Drawing lets the superclass paint first, then paints the shadow shifted by the configured
 * offset. The shadow must therefore be built by a background resize before the first draw.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.render.shadow.Shadow;
import com.ixvoza.mCare.render.shadow.ShadowFactory;
import com.ixvoza.mCare.utils.DimensionUtils;

abstract class InnerShadowDrawable extends HighlightBorderDrawable {

    /**
     * Shadow colour as ARGB. It is copied into mShadowPaint and passed to the shadow factory on
     * each background resize.
     */
    protected int mShadowColor;
    protected int mShadowElevationPx;
    protected int mShadowOffsetX;
    protected int mShadowOffsetY;
    protected int mShadowRadiusPx;
    protected Paint mShadowPaint;

    /**
     * Null until onBackgroundSizeChanged builds it; onDraw dereferences it without a check.
     */
    protected Shadow mShadow;
    /**
     * Reused rectangle holding the area inside the border that the inset shadow covers.
     */
    protected RectF mShadowBounds;


    /**
     * Falls back to a neutral palette colour resource for the shadow when no shadow colour is
     * given.
     */
    public InnerShadowDrawable(@NonNull Context context, @ColorInt int highlightBorderColor) {
        this(context, highlightBorderColor, ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC));
    }

    public InnerShadowDrawable(@NonNull Context context, @ColorInt int highlightBorderColor, @ColorInt int shadowColor) {
        super(context, highlightBorderColor);

        // Assigned after the superclass constructor, so this 3 dp radius replaces any corner
        // radius set there.
        mCornerRadiusPx = DimensionUtils.dpToPx(context, 3.0F);
        mShadow = null;
        mShadowBounds = new RectF();

        mShadowRadiusPx = DimensionUtils.dpToPx(context, 3.0F);
        mShadowElevationPx = DimensionUtils.dpToPx(context, 2.5F);
        // Together these offsets move the shadow 1.5 dp down and not sideways when it is drawn.
        mShadowOffsetY = DimensionUtils.dpToPx(context, 1.5F);
        mShadowOffsetX = DimensionUtils.dpToPx(context, 0.0F);
        mShadowColor = shadowColor;

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setFlags replaces the whole flag set, so this paint carries bitmap filtering only and no
        // anti-alias flag.
        mShadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mShadowPaint.setColor(mShadowColor);
    }
    
    @Override
    protected void onDraw(Canvas canvas, SelectorState state) {
        super.onDraw(canvas, state);

        // Drawn after super.onDraw, so the shadow lands over whatever that call painted, shifted
        // by the offsets set in the constructor.
        mShadow.drawAt(canvas, mShadowOffsetX, mShadowOffsetY);
    }


    @Override
    protected void onHighlightBorderSizeChanged(int previousWidthPx, int previousHeightPx, int newWidthPx, int newHeightPx) {

        // The stroke is centred on the path, so the path is inset by half the stroke width
        int halfStrokeWidthPx = mHighlightBorderWidthPx / 2;
        // Corner extent: each rounded corner spans the radius plus the border width along both
        // edges. Example: a 4 px border and 6 px radius give half stroke 2 and extent 10; for a
        // 100 px wide drawable rightX is 98, and the top edge runs from x=12 to x=88 at y=2.
        int horizontalOffsetPx = mCornerRadiusPx + mHighlightBorderWidthPx;
        int bottomY = newHeightPx - halfStrokeWidthPx;
        int rightX = newWidthPx - halfStrokeWidthPx;

        mHighlightBorderPath.reset();
        mHighlightBorderPath.moveTo(horizontalOffsetPx + halfStrokeWidthPx, halfStrokeWidthPx);
        mHighlightBorderPath.lineTo(rightX - horizontalOffsetPx, halfStrokeWidthPx);
        // Each corner is a quadratic curve whose control point is the sharp corner, so it bends
        // from one edge into the next rather than tracing a circular arc.
        mHighlightBorderPath.quadTo(rightX, halfStrokeWidthPx, rightX, halfStrokeWidthPx + horizontalOffsetPx);
        mHighlightBorderPath.lineTo(rightX, bottomY - horizontalOffsetPx);
        mHighlightBorderPath.quadTo(rightX, bottomY, rightX - horizontalOffsetPx, bottomY);
        mHighlightBorderPath.lineTo(halfStrokeWidthPx + horizontalOffsetPx, bottomY);
        mHighlightBorderPath.quadTo(halfStrokeWidthPx, bottomY, halfStrokeWidthPx, bottomY - horizontalOffsetPx);
        mHighlightBorderPath.lineTo(halfStrokeWidthPx, halfStrokeWidthPx + horizontalOffsetPx);
        mHighlightBorderPath.quadTo(halfStrokeWidthPx, halfStrokeWidthPx, halfStrokeWidthPx + horizontalOffsetPx, halfStrokeWidthPx);
        mHighlightBorderPath.close();
    }


    @Override
    protected void onBackgroundSizeChanged(int previousWidthPx, int previousHeightPx, int newWidthPx, int newHeightPx) {

        int horizontalOffsetPx = mCornerRadiusPx + mHighlightBorderWidthPx;

        // Prepare shadow bounds
        mShadowBounds.left = 0;
        mShadowBounds.top = 0;
        mShadowBounds.right = newWidthPx;
        mShadowBounds.bottom = newHeightPx;
        // Shrinks the rectangle by the border width on every side, e.g. 100x40 with a 4 px border
        // becomes 4..96 by 4..36. The shadow built next receives the previous mShadow and the
        // edit-mode flag, and its result replaces mShadow.
        mShadowBounds.inset(mHighlightBorderWidthPx, mHighlightBorderWidthPx);

        // Build the shadow drawing part
        mShadow = ShadowFactory.insetRectShadow(mShadowBounds, mCornerRadiusPx, mShadowRadiusPx, mShadowElevationPx, mShadowColor, mShadow, isInEditMode);

        // Prepare the inner path with rounded corners
        mBackgroundPath.reset();
        // The background outline is inset by the full border width rather than half, so it lies
        // inside the stroke. With a 4 px border, 6 px radius and 100 px width, the top edge runs
        // from x=14 to x=86 at y=4, and the first corner ends at (96, 14).
        mBackgroundPath.moveTo(horizontalOffsetPx + mHighlightBorderWidthPx, mHighlightBorderWidthPx);
        mBackgroundPath.lineTo(newWidthPx - horizontalOffsetPx - mHighlightBorderWidthPx, mHighlightBorderWidthPx);
        mBackgroundPath.quadTo(newWidthPx - mHighlightBorderWidthPx, mHighlightBorderWidthPx, newWidthPx - mHighlightBorderWidthPx, mHighlightBorderWidthPx + horizontalOffsetPx);
        mBackgroundPath.lineTo(newWidthPx - mHighlightBorderWidthPx, newHeightPx - mHighlightBorderWidthPx - horizontalOffsetPx);
        mBackgroundPath.quadTo(newWidthPx - mHighlightBorderWidthPx, newHeightPx - mHighlightBorderWidthPx, newWidthPx - mHighlightBorderWidthPx - horizontalOffsetPx, newHeightPx - mHighlightBorderWidthPx);
        mBackgroundPath.lineTo(mHighlightBorderWidthPx + horizontalOffsetPx, newHeightPx - mHighlightBorderWidthPx);
        mBackgroundPath.quadTo(mHighlightBorderWidthPx, newHeightPx - mHighlightBorderWidthPx, mHighlightBorderWidthPx, newHeightPx - mHighlightBorderWidthPx - horizontalOffsetPx);
        mBackgroundPath.lineTo(mHighlightBorderWidthPx, mHighlightBorderWidthPx + horizontalOffsetPx);
        mBackgroundPath.quadTo(mHighlightBorderWidthPx, mHighlightBorderWidthPx, horizontalOffsetPx + mHighlightBorderWidthPx, mHighlightBorderWidthPx);
        mBackgroundPath.close();
    }

}
