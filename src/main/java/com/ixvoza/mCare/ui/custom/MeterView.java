/*
 * Draws a rounded horizontal bar: a gray track across the width and, over it, a segment whose
 * length and color follow the current level. The colors come from an integer array named in XML or
 * from a default one, and the array's length sets the number of levels. onLayout derives the
 * stroke width and track end from the measured size, onDraw paints with them, and setCurrentLevel
 * stores the level and triggers a redraw.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.resources.Styleable;

public class MeterView extends View {

    private static final int DEFAULT_COLORS_ARRAY = R.array.password_strength_color_levels;

    /**
     * One color per level; index i colors level i+1.
     */
    private int[] mColorsArray;
    private int mLevelsCount;
    private float mMeterEndX;
    private float mStrokeWidth;
    /**
     * Zero-based index into mColorsArray; -1 means only the track is drawn.
     */
    private int mCurrentLevel;
    private Paint mPaint;
    private int mBackgroundColor;

    public MeterView(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeterView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Configures this view from XML attributes.
     *
     * @param context The context.
     * @param attrs The attribute set from the View XML.
     * @param defaultStyle The default style.
     * @param defaultStyleRes The default style resource.
     */
    private void initializeView(Context context, AttributeSet attrs,
                                int defaultStyle, int defaultStyleRes) {
        // Index 0 of the styleable names the color array; without XML the default array is used.
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    Styleable.MeterView);

            try {
                int colorsArrayId = typedArray.getResourceId(
                        0,
                        DEFAULT_COLORS_ARRAY);
                mColorsArray = getResources().getIntArray(colorsArrayId);
            } finally {
                typedArray.recycle();
            }
        } else {
            mColorsArray = getResources().getIntArray(DEFAULT_COLORS_ARRAY);
        }
        mLevelsCount = mColorsArray.length;
        mCurrentLevel = -1;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mBackgroundColor = ContextCompat.getColor(context,
                R.color.PALETTE_Local_Gray_Transparent_30);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The stroke is half the height and the line runs at y equal to the stroke width, the
        // vertical middle. Example: height 20 gives stroke 10 and a line at y 10 from x 10 to
        // width-10; round caps add 5 at each end, so the bar spans x 5 to width-5.
        this.mStrokeWidth = getMeasuredHeight()/2;
        this.mMeterEndX = getMeasuredWidth() - this.mStrokeWidth;
        mPaint.setStrokeWidth(this.mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mBackgroundColor);
        canvas.drawLine(this.mStrokeWidth, this.mStrokeWidth,
                this.mMeterEndX, this.mStrokeWidth, mPaint);
        // The segment is drawn after the track, so it covers the track from its start.
        if (this.mCurrentLevel >= 0) {
            mPaint.setColor(mColorsArray[this.mCurrentLevel]);
            canvas.drawLine(this.mStrokeWidth, this.mStrokeWidth,
                    getMeterEndXByCurrentLevel(), this.mStrokeWidth, mPaint);
        }
    }

    /**
     * The last level always reaches the track end. Other levels end at start + (end - start) /
     * levels * (index + 1), e.g. end 90, start 10, 4 levels, index 1: 10 + 80 / 4 * 2 = 50.
     */
    private float getMeterEndXByCurrentLevel() {
        if (this.mCurrentLevel == this.mLevelsCount-1) {
            return this.mMeterEndX;
        } else {
            return this.mStrokeWidth + ((this.mMeterEndX - this.mStrokeWidth) / this.mLevelsCount)
                    * (this.mCurrentLevel+1);
        }
    }

    /**
     * Sets the current level for this {@link MeterView}.
     *
     * @param level A number which indicates the current level.
     * The first level is 1.
     */
    public void setCurrentLevel(int level) {
        // Levels below 1 hide the segment and levels above the count clamp to the last one. The
        // early return compares the unclamped index, so repeating an in-range level skips the
        // redraw.
        int levelIndex = level - 1;
        if (levelIndex == this.mCurrentLevel) {
            return;
        } else if (level < 1) {
            levelIndex = -1;
        } else if (level > mLevelsCount) {
            levelIndex = mLevelsCount - 1;
        }
        this.mCurrentLevel = levelIndex;
        invalidate();
    }

}
