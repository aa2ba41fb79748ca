/*
 * Abstract drawable that fills a background path and, when the border width is positive, strokes a
 * border path whose color follows the selector state. Each constructor passes defaults down to the
 * last one, which stores the radius, width and colors and creates the paints. onSizeChanged is
 * final and splits into two abstract callbacks, where subclasses fill the paths that onDraw
 * paints. onStateChanged reports a change only when the focus or validation fields differ.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;

abstract class HighlightBorderDrawable extends MCareDrawable {

    protected static final int DEFAULT_CORNER_RADIUS_RES_ID = R.dimen.view_clickable_corner_radius;
    protected static final int DEFAULT_CORNER_RADIUS_ZERO_ID = R.dimen.view_clickable_corner_radius_zero;
    protected static final int DEFAULT_HIGHLIGHT_STROKE_WIDTH_RES_ID = R.dimen.view_clickable_border_width;

    protected static final int DEFAULT_HIGHLIGHT_STROKE_COLOR_RES_ID = R.color.PALETTE_Vodafone_Supporting_BlueIris;
    protected static final int DEFAULT_HIGHLIGHT_VALID_STROKE_COLOR_RES_ID = R.color.PALETTE_Vodafone_Supporting_GreenFern;
    protected static final int DEFAULT_HIGHLIGHT_INVALID_STROKE_COLOR_RES_ID = R.color.PALETTE_Vodafone_Core_Red;
    protected static final int DEFAULT_BACKGROUND_RES_ID = R.color.PALETTE_Vodafone_Neutral_White;

    /**
     * Both values are in pixels, since the default constructors read them with
     * getDimensionPixelSize. A width of 0 turns the border off entirely.
     */
    protected int mCornerRadiusPx;
    protected int mHighlightBorderWidthPx;

    /**
     * The focused, valid and invalid border colors. onDraw copies one of them into the single
     * border paint each time it draws a border.
     */
    protected int mHighlightBorderColor;
    protected int mHighlightBorderValidColor;
    protected int mHighlightBorderInvalidColor;
    protected int mBackgroundColor;

    protected Paint mBackgroundPaint;
    protected Path mBackgroundPath;

    /**
     * Stays null when the border width is 0 or less, and every use is guarded by a width check.
     */
    @Nullable
    protected Paint mHighlightBorderPaint;
    @Nullable
    protected Path mHighlightBorderPath;

    /**
     * Full defaults: clickable corner radius and border width from dimensions, a blue-iris focus
     * border and a white background.
     */
    protected HighlightBorderDrawable(@NonNull final Context context) {
        this(context, context.getResources().getDimensionPixelSize(DEFAULT_CORNER_RADIUS_RES_ID),
                context.getResources().getDimensionPixelSize(DEFAULT_HIGHLIGHT_STROKE_WIDTH_RES_ID),
                ContextCompat.getColor(context, DEFAULT_HIGHLIGHT_STROKE_COLOR_RES_ID),
                ContextCompat.getColor(context, DEFAULT_BACKGROUND_RES_ID));
    }

    protected HighlightBorderDrawable(@NonNull final Context context, @ColorInt final int backgroundColor) {
        this(context, context.getResources().getDimensionPixelSize(DEFAULT_CORNER_RADIUS_RES_ID),
                context.getResources().getDimensionPixelSize(DEFAULT_HIGHLIGHT_STROKE_WIDTH_RES_ID),
                ContextCompat.getColor(context, DEFAULT_HIGHLIGHT_STROKE_COLOR_RES_ID), backgroundColor);
    }

    /**
     * Fills in the green-fern valid and core red invalid border colors from resources.
     */
    protected HighlightBorderDrawable(@NonNull final Context context,
                                      @IntRange(from = 0L) final int cornerRadius,
                                      @IntRange(from = 0L) final int highlightBorderWidth,
                                      @ColorInt final int highlightBorderColor,
                                      @ColorInt final int backgroundColor) {
        this(context, cornerRadius, highlightBorderWidth, highlightBorderColor,
                ContextCompat.getColor(context, DEFAULT_HIGHLIGHT_VALID_STROKE_COLOR_RES_ID),
                ContextCompat.getColor(context, DEFAULT_HIGHLIGHT_INVALID_STROKE_COLOR_RES_ID),
                backgroundColor);
    }

    protected HighlightBorderDrawable(@NonNull final Context context,
                                      @IntRange(from = 0L) final int cornerRadius,
                                      @IntRange(from = 0L) final int highlightBorderWidth,
                                      @ColorInt final int highlightBorderFocusedColor,
                                      @ColorInt final int highlightBorderValidColor,
                                      @ColorInt final int highlightBorderInvalidColor,
                                      @ColorInt final int backgroundColor) {
        super(context);

        mCornerRadiusPx = cornerRadius;
        mHighlightBorderWidthPx = highlightBorderWidth;

        mHighlightBorderColor = highlightBorderFocusedColor;
        mHighlightBorderValidColor = highlightBorderValidColor;
        mHighlightBorderInvalidColor = highlightBorderInvalidColor;
        mBackgroundColor = backgroundColor;

        mBackgroundPath = new Path();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);

        // Negative widths also skip creation here, which matches the <= 0 check in onDraw and the
        // > 0 check in onSizeChanged.
        if (mHighlightBorderWidthPx > 0) {
            mHighlightBorderPath = new Path();
            mHighlightBorderPaint = new Paint();
            mHighlightBorderPaint.setStyle(Paint.Style.STROKE);
            mHighlightBorderPaint.setColor(mHighlightBorderColor);
            mHighlightBorderPaint.setStrokeWidth(mHighlightBorderWidthPx);
            mHighlightBorderPaint.setStrokeCap(Paint.Cap.ROUND);
            mHighlightBorderPaint.setStrokeJoin(Paint.Join.ROUND);
            mHighlightBorderPaint.setAntiAlias(true);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas, SelectorState state) {

        // Painted first, so the border stroke lands on top of it.
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);

        // A zero-width border has no path or paint, so only the background shows.
        if (mHighlightBorderWidthPx <= 0) {
            return;
        }

        // Focus wins over validation, and invalid wins over valid. When the drawable is neither
        // focused nor validatable, no border is drawn. Example: focused with valid false still
        // uses the focus color.
        if (state.focused) {
            mHighlightBorderPaint.setColor(mHighlightBorderColor);
            canvas.drawPath(mHighlightBorderPath, mHighlightBorderPaint);
        } else if (state.validatable && !state.valid) {
            mHighlightBorderPaint.setColor(mHighlightBorderInvalidColor);
            canvas.drawPath(mHighlightBorderPath, mHighlightBorderPaint);
        } else if (state.validatable) {
            mHighlightBorderPaint.setColor(mHighlightBorderValidColor);
            canvas.drawPath(mHighlightBorderPath, mHighlightBorderPaint);
        }
    }

    /**
     * Final, so subclasses cannot skip the width check. They only supply the two callbacks below.
     */
    @Override
    protected final void onSizeChanged(final int previousWidth, final int previousHeight, final int currentWidth, final int currentHeight) {
        onBackgroundSizeChanged(previousWidth, previousHeight, currentWidth, currentHeight);
        if (mHighlightBorderWidthPx > 0) {
            onHighlightBorderSizeChanged(previousWidth, previousHeight, currentWidth, currentHeight);
        }
    }

    /**
     * Subclasses that override this must call it and combine its result. Any change outside
     * focused, validatable and valid returns false here.
     */
    @Override
    @CallSuper
    protected boolean onStateChanged(final SelectorState previousState, final SelectorState currentState) {
        return (previousState.focused != currentState.focused)
                || (previousState.validatable != currentState.validatable)
                || (previousState.valid != currentState.valid);
    }

    /**
     * Must build mBackgroundPath for the new size. The constructor leaves that path empty, so the
     * fill shows nothing until it is built.
     */
    protected abstract void onBackgroundSizeChanged(final int previousWidth, final int previousHeight, final int currentWidth, final int currentHeight);

    /**
     * Called only for a positive border width, so implementations can use mHighlightBorderPath and
     * mHighlightBorderPaint without null checks.
     */
    protected abstract void onHighlightBorderSizeChanged(final int previousWidth, final int previousHeight, final int currentWidth, final int currentHeight);
}
