/*
 * Paints a menu section background: a band whose top edge has a V-shaped notch at its center, a
 * rectangle filling everything below the band, and a shadow of the band's outline drawn behind
 * them. onSizeChanged rebuilds the band path and lower rectangle on each resize and the shadow
 * only when the width changes; onDraw replays them. A strip mShadowRadiusPx tall above the band is
 * left for the shadow.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.render.shadow.Shadow;
import com.ixvoza.mCare.render.shadow.ShadowFactory;
import com.ixvoza.mCare.utils.DimensionUtils;

public final class MenuSectionBackgroundDrawable extends MCareDrawable {

    private Path mBackgroundTopPath;
    private RectF mBackgroundBottomBoundaries;
    private int mBackgroundColor;
    private Paint mBackgroundPaint;
    private int mSlitWidthPx;

    private Shadow mShadow;
    private Path mShadowPath;
    private Paint mShadowPaint;
    private int mShadowRadiusPx;
    private int mShadowColor;


    public MenuSectionBackgroundDrawable(@NonNull Context context) {
        super(context);
        // When isInEditMode is set the slit is 1 px, so mSlitWidthPx / 2 is 0 in integer math and
        // the notch collapses into a flat top edge.
        mSlitWidthPx = isInEditMode ? 1 : DimensionUtils.dpToPx(context, 20f);
        mBackgroundColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB);
        mBackgroundBottomBoundaries = new RectF();
        mBackgroundTopPath = new Path();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);

        mShadow = null;
        mShadowRadiusPx = DimensionUtils.dpToPx(context, 5f);
        mShadowColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_33);
        mShadowPath = new Path();

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        mShadowPaint.setColor(mShadowColor);
    }

    @Override
    protected boolean onStateChanged(@NonNull SelectorState prevState, @NonNull SelectorState newState) {
        // Always false, since onDraw reads nothing from the state.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas, SelectorState state) {
        // mShadow is only built in onSizeChanged when the width changes, so it stays null until
        // then. The shadow is drawn before both fills.
        mShadow.draw(canvas);
        canvas.drawPath(mBackgroundTopPath, mBackgroundPaint);
        canvas.drawRect(mBackgroundBottomBoundaries, mBackgroundPaint);
    }

    @Override
    protected void onSizeChanged(int oldW, int oldH, int w, int h) {
        mBackgroundTopPath.reset();
        // Example with w 300, slit 40 and radius 10: (0,10), (130,10), down to (150,30), back up
        // to (170,10), (300,10), then down to (300,50) and across to (0,50).
        mBackgroundTopPath.moveTo(0, mShadowRadiusPx);
        mBackgroundTopPath.lineTo(w / 2 - mSlitWidthPx / 2, mShadowRadiusPx);
        mBackgroundTopPath.lineTo(w / 2, mShadowRadiusPx + mSlitWidthPx / 2);
        mBackgroundTopPath.lineTo(w / 2 + mSlitWidthPx / 2, mShadowRadiusPx);
        mBackgroundTopPath.lineTo(w, mShadowRadiusPx);
        mBackgroundTopPath.lineTo(w, mShadowRadiusPx + mSlitWidthPx);
        mBackgroundTopPath.lineTo(0, mShadowRadiusPx + mSlitWidthPx);
        mBackgroundTopPath.close();

        mBackgroundBottomBoundaries.left = 0;
        // The rectangle starts exactly where the band ends, so together they cover everything from
        // the shadow strip to the bottom.
        mBackgroundBottomBoundaries.top = mShadowRadiusPx + mSlitWidthPx;
        mBackgroundBottomBoundaries.right = w;
        mBackgroundBottomBoundaries.bottom = h;

        if (oldW != w) {
            // the shadow only depends on the width, so it is rebuilt only when the width changes
            mShadowPath.reset();
            mShadowPath.moveTo(0, mShadowRadiusPx);
            mShadowPath.lineTo(w / 2 - mSlitWidthPx / 2, mShadowRadiusPx);
            mShadowPath.lineTo(w / 2, mShadowRadiusPx + mSlitWidthPx / 2);
            mShadowPath.lineTo(w / 2 + mSlitWidthPx / 2, mShadowRadiusPx);
            mShadowPath.lineTo(w, mShadowRadiusPx);
            mShadowPath.lineTo(w, mShadowRadiusPx + mSlitWidthPx);
            mShadowPath.lineTo(0, mShadowRadiusPx + mSlitWidthPx);
            mShadowPath.close();
            // The shadow is built from the same outline as the band, passing width w, the band's
            // bottom y of mShadowRadiusPx + mSlitWidthPx, the radius, the paint and the previous
            // shadow.
            mShadow = ShadowFactory.path(mShadowPath, w, mShadowRadiusPx + mSlitWidthPx, mShadowRadiusPx, mShadowPaint, mShadow, isInEditMode);
        }
    }
}
