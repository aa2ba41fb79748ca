/*
 * Draws a switch track as a pill-shaped rounded rectangle that fades between an off look (white
 * fill plus outline) and an on look (solid tint). onStateChanged decides where mTransitionFraction
 * should go. It either sets the value at once or runs mTransitionAnimator, whose listener writes
 * each new value and calls invalidateSelf. onDraw reads the fraction once per frame and picks
 * which layers to paint. When mAllowAnimation is false, drawing follows state.checked directly and
 * ignores the fraction.
 */
package com.ixvoza.mCare.ui.drawables;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.ColorUtils;

public class SwitchToggleTurqoiseTrackDrawable extends MCareDrawable {

    /**
     * The outline colors only affect the off layer; the on layer has no separate outline color.
     */
    protected int mOutlineOffColor;
    protected int mOutlineOffDisabledColor;
    protected int mOutlineStrokeWidthPx;
    protected RectF mOutlineStrokeBounds;
    protected int mHalfOutlineStrokeWidthPx;
    protected int mBackgroundOffColor;
    protected int mBackgroundOffDisabledColor;
    protected int mBackgroundOnColor;
    protected int mBackgroundOnDisabledColor;
    protected RectF mBounds;
    protected Paint mPaint;
    /**
     * Holds 0 for off, 1 for on, and values in between during a fade; -1 means no state change has
     * been seen yet.
     */
    protected volatile float mTransitionFraction;
    protected android.animation.ValueAnimator mTransitionAnimator;
    protected android.animation.ValueAnimator.AnimatorUpdateListener mTransitionAnimatorUpdate = new android.animation.ValueAnimator
        .AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
            // Store the value and request a repaint, so frames continue even when the run
            // starts at exactly 0 or 1.
            mTransitionFraction = (float) valueAnimator.getAnimatedValue();
            invalidateSelf();
        }
    };


    // constructors
    public SwitchToggleTurqoiseTrackDrawable(@NonNull Context context) {
        super(context);

        mOutlineOffColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB);
        mOutlineOffDisabledColor = ContextCompat.getColor(context, R.color.PALETTE_Local_Neutral_F8);
        mOutlineStrokeWidthPx = context.getResources().getDimensionPixelSize(R.dimen.draw_stroke_width);
        mOutlineStrokeBounds = new RectF();
        mHalfOutlineStrokeWidthPx = mOutlineStrokeWidthPx / 2;

        mBackgroundOnColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Supporting_BlueLagoon);
        mBackgroundOnDisabledColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);
        mBackgroundOffColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);
        mBackgroundOffDisabledColor = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_White);
        mBounds = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mOutlineStrokeWidthPx);
        // Sentinel read by onStateChanged, so the first state it sees is applied at once rather
        // than animated.
        mTransitionFraction = -1.0f;

        mTransitionAnimator = new android.animation.ValueAnimator();
        // Each run lasts 250 ms no matter how far it has to travel, so reversing from 0.9 back to
        // 0 also takes the full time.
        mTransitionAnimator.setDuration(250L);
        mTransitionAnimator.addUpdateListener(mTransitionAnimatorUpdate);
    }


    @Override
    protected void onDraw(Canvas canvas, SelectorState state) {
        float transitionFraction = mTransitionFraction;
        float width = getCurrentWidth();
        float height = getCurrentHeight();

        // The stroke is centred on the path, so the rectangle is inset by half the stroke to keep
        // it inside the bounds; for a 2px stroke and 50px width, the rectangle spans 1 to 49.
        float halfOutlineStrokeWidth = (float) mOutlineStrokeWidthPx / 2.0f;

        mOutlineStrokeBounds.left = halfOutlineStrokeWidth;
        mOutlineStrokeBounds.top = halfOutlineStrokeWidth;
        mOutlineStrokeBounds.right = width - halfOutlineStrokeWidth;
        mOutlineStrokeBounds.bottom = height - halfOutlineStrokeWidth;

        // Half the inset height gives fully round ends; for a 30px height and 2px stroke, the
        // height is 28 and the radius 14.
        float cornerRadius = mOutlineStrokeBounds.height() / 2.0f;

        // OFF
        if ((transitionFraction < 1.0f) && mAllowAnimation || (!mAllowAnimation && !state.checked)) {
            // background
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(state.enabled ? mBackgroundOffColor : mBackgroundOffDisabledColor);
            canvas.drawRoundRect(mOutlineStrokeBounds, cornerRadius, cornerRadius, mPaint);

            // outline
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(state.enabled ? mOutlineOffColor : mOutlineOffDisabledColor);
            canvas.drawRoundRect(mOutlineStrokeBounds, cornerRadius, cornerRadius, mPaint);
        }

        // ON
        if ((transitionFraction > 0.0f) && mAllowAnimation || (!mAllowAnimation && state.checked)) {
            // background
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The on layer is painted over the off layer with alpha scaled by the fraction, so
            // mid-fade both layers blend; 0.5 gives (int) 127.5 = 127.
            mPaint.setColor(ColorUtils.withAlpha(state.enabled ? mBackgroundOnColor : mBackgroundOnDisabledColor, (int)(255.0f *
                transitionFraction)));
            canvas.drawRoundRect(mOutlineStrokeBounds, cornerRadius, cornerRadius, mPaint);
        }

        // Keeps asking for frames while the fraction is strictly between the end values, and stops
        // once it reaches exactly 0 or 1.
        if (mAllowAnimation && (transitionFraction != 0.0f) && (transitionFraction != 1.0f))
            invalidateSelf();
    }


    @Override
    protected void onSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
    }


    @Override
    protected boolean onStateChanged(SelectorState oldState, SelectorState newState) {
        // True only when the checked flag flips; enabled-only changes return false and start no
        // animation.
        boolean result = (oldState.checked != newState.checked);

        // The first call snaps to the target, so the initial state appears without a fade.
        if (mTransitionFraction == -1.0f)
            mTransitionFraction = !newState.checked ? 0.0f : 1.0f;
        else {
            if (result) {

                if (mAllowAnimation) {
                    // Cancelling and then starting from the current fraction lets a toggle reverse
                    // mid-fade; at 0.4 heading to 1, a toggle back runs 0.4 to 0.
                    if (mTransitionAnimator.isRunning())
                        mTransitionAnimator.cancel();

                    mTransitionAnimator.setFloatValues(mTransitionFraction, !newState.checked ? 0.0f : 1.0f);
                    mTransitionAnimator.start();
                } else
                    mTransitionFraction = !newState.checked ? 0.0f : 1.0f;
            }
        }

        return result;
    }
}
