/*
 * Draws a round switch thumb with a drop shadow, sized as a square of the dp value each subclass
 * returns. onSizeChanged derives the circle's radius and center from the height and sets
 * origin-centered shadow bounds; onDraw then rebuilds the oval shadow with a color picked by the
 * enabled flag, draws it just below the center and paints the filled circle over it.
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

public abstract class SwitchToggleTurqoiseThumbDrawable extends MCareDrawable {

    protected int mThumbWidthPx;
    protected int mTumbHeightPx;

    protected float mOutlineStrokeWidthPx;
    protected float mButtonRadiusPx;
    protected float mButtonPositionYPx;
    protected float mButtonPositionXPx;
    protected Paint mFillPaint;

    protected int mShadowColor;
    protected int mShadowDisabledColor;
    protected int mShadowRadiusPx;
    protected int mShadowElevationPx;
    protected int mShadowOffsetY;

    protected RectF mShadowBounds;
    protected Shadow mShadow;

    @Override
    public int getIntrinsicHeight() {
        return mTumbHeightPx;
    }

    @Override
    public int getIntrinsicWidth() {
        return mThumbWidthPx;
    }

    public SwitchToggleTurqoiseThumbDrawable(@NonNull Context context) {
        super(context);
        // getThumbSizeDP runs from this base constructor before subclass field initialisers, so
        // overrides must not read instance fields.
        mThumbWidthPx = DimensionUtils.dpToPx(context, getThumbSizeDP());
        mTumbHeightPx = DimensionUtils.dpToPx(context, getThumbSizeDP());

        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White));
        mFillPaint.setAntiAlias(true);

        mOutlineStrokeWidthPx = context.getResources().getDimensionPixelSize(R.dimen.view_clickable_border_width);
        mShadow = null;
        mShadowBounds = new RectF();
        mShadowRadiusPx = DimensionUtils.dpToPx(context, 3f);
        mShadowElevationPx = DimensionUtils.dpToPx(context, 2.5f);
        mShadowOffsetY = DimensionUtils.dpToPx(context, 1.5f);
        mShadowColor = ContextCompat.getColor(context, R.color.PALETTE_Local_Black_Transparent_77);
        mShadowDisabledColor = ContextCompat.getColor(context, R.color.PALETTE_Local_Black_Transparent_40);
    }

    protected abstract float getThumbSizeDP();

    @Override protected void onDraw(Canvas canvas, SelectorState state) {
        // Rebuilt on each draw so its color follows the enabled flag, which is also the only state
        // field onStateChanged compares.
        mShadow = ShadowFactory.oval(mShadowBounds, mShadowRadiusPx, mShadowElevationPx, state.enabled ? mShadowColor : mShadowDisabledColor, mShadow);
        // The shadow bounds are centered on the origin, so drawAt moves them to the circle's
        // center, shifted down by the offset.
        mShadow.drawAt(canvas, mButtonPositionXPx, mButtonPositionYPx + mShadowOffsetY);
        canvas.drawCircle(mButtonPositionXPx, mButtonPositionYPx, mButtonRadiusPx, mFillPaint);
    }

    @Override protected boolean onStateChanged(@NonNull SelectorState prevState, @NonNull SelectorState newState) {
        return prevState.enabled != newState.enabled;
    }

    @Override protected void onSizeChanged(int oldW, int oldH, int w, int h) {
        // Only the height is used: e.g. h 48 with stroke 2 gives radius 23, center x 24 and center
        // y 24, so the circle keeps half a stroke clear of the left edge and a wider w leaves it
        // at the left.
        mButtonRadiusPx = (h - mOutlineStrokeWidthPx) / 2;
        mButtonPositionXPx = (mOutlineStrokeWidthPx / 2) + mButtonRadiusPx;
        mButtonPositionYPx = h / 2f;

        //Shadow
        //TOP LEFT
        mShadowBounds.left = -mButtonRadiusPx;
        // The bounds form a square around the origin, e.g. -23 to 23 for radius 23.
        mShadowBounds.top = -mButtonRadiusPx;
        //BOTTOM RIGHT
        mShadowBounds.right = mButtonRadiusPx;
        mShadowBounds.bottom = mButtonRadiusPx;
    }
}
