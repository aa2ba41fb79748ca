/*
 * Draws a speech-balloon shape behind an inflated icon-and-text layout. Construction reads colors,
 * corner radius, leg margin, leg side and a required layout resource from XML attributes, inflates
 * that layout into itself and colors its text. A Path and Paint built once during initialization
 * are refilled on every onDraw from the current width and height, so the balloon follows the
 * view's size, while setBalloonText changes the text shown inside.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.res.Styleable;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class HomeBalloonView extends LinearLayout {
    /**
     * Fallbacks for the style fields; the two dp values are converted to pixels in
     * initializeLayout before any attribute can override them.
     */
    protected static final int DEFAULT_BACKGROUND_COLOR = 0xb4000000;
    protected static final int DEFAULT_TEXT_COLOR = 0xff000000;
    protected static final int DEFAULT_CORNER_RADIUS_DP = 20;
    protected static final int DEFAULT_SPEECH_LEG_MARGIN_DP = 10;

    // styles
    protected int mBackgroundColor;
    protected int mTextColor;
    protected float mCornerRadiusPx;
    protected float mBalloonLegMarginPx;
    /**
     * Selects the onDraw branch: 0 puts the leg at the bottom left and 1 at the bottom right; the
     * attribute fallback is 15, which matches neither branch.
     */
    protected int mLegPosition;

    // views
    protected LinearLayout mBalloonLinearLayout;
    protected ImageView mIconImageView;
    protected MCareTextView mTextView;

    // balloon background
    protected Path mBackgroundPath;
    protected Paint mBackgroundPaint;

    public HomeBalloonView(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public HomeBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeBalloonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeBalloonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initializeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTextColor = DEFAULT_TEXT_COLOR;
        mCornerRadiusPx = DisplayUtils.dpToPx(context, DEFAULT_CORNER_RADIUS_DP);
        mBalloonLegMarginPx = DisplayUtils.dpToPx(context, DEFAULT_SPEECH_LEG_MARGIN_DP);
        int layoutId = 0;

        // Attributes are read only when XML or a style is supplied; each getter falls back to the
        // value already held in the field.
        if ((attrs != null) || (defStyleAttr > 0) || (defStyleRes > 0)) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.HomeBalloonView, defStyleAttr, defStyleRes);

            try {
                layoutId = attributes.getResourceId(5, 0);
                mBackgroundColor = attributes.getColor(0, mBackgroundColor);
                mTextColor = attributes.getColor(4, mTextColor);
                mCornerRadiusPx = attributes.getDimension(1, mCornerRadiusPx);
                mBalloonLegMarginPx = attributes.getDimension(2, mBalloonLegMarginPx);
                mLegPosition = attributes.getInt(3, 15);
            } finally {
                attributes.recycle();
            }
        }

        // Without attributes or a style, layoutId stays 0, so the one-argument constructor always
        // reaches this exception; a layout resource is mandatory.
        if (layoutId == 0) {
            throw new IllegalArgumentException("layoutId must be a value different than 0.");
        }

        LayoutInflater.from(context).inflate(layoutId, this);

        // The inflated layout must contain view_balloon_wrapper, and the icon and text are
        // searched for inside it; a missing wrapper fails on the next line.
        mBalloonLinearLayout = (LinearLayout) findViewById(R.id.view_balloon_wrapper);
        mIconImageView = (ImageView) mBalloonLinearLayout.findViewById(R.id.view_balloon_icon);
        mTextView = (MCareTextView) mBalloonLinearLayout.findViewById(R.id.view_balloon_text);
        mTextView.setTextColor(mTextColor);

        // A LinearLayout skips onDraw by default; clearing this flag lets the balloon be painted,
        // and since onDraw runs before the children draw, it sits behind them.
        setWillNotDraw(false);
        mBackgroundPath = new Path();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(0);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read fresh each draw. For r, height / 2 is integer division: height 51 with a 40
        // px radius gives r = min(25, 40) = 25, making semicircular ends, while height 100 gives r
        // = 40.
        int width = getWidth();
        int height = getHeight();

        // corner radius, at most half the height
        float r = Math.min(height / 2, mCornerRadiusPx);

        // horizontal end point of the speech leg
        int q = (int) (mBalloonLegMarginPx - Math.min(mBalloonLegMarginPx, r));

        // Rebuilt from scratch each frame. q is 0 whenever r is at least the leg margin: margin 20
        // and r 25 give 20 - 20 = 0, margin 30 and r 25 give 5. It is used only as the leg tip's x
        // in case 0.
        mBackgroundPath.reset();

        // Any value other than 0 or 1 leaves the path empty, so close() and drawPath paint
        // nothing.
        switch (mLegPosition) {
            // speech leg at the bottom left
            case 0: {
                // The rounded body spans x from the leg margin to width, leaving a strip of margin
                // width at the left for the leg.
                mBackgroundPath.moveTo(mBalloonLegMarginPx + r, 0);
                mBackgroundPath.lineTo(width - r, 0);
                mBackgroundPath.quadTo(width, 0, width, r);      // Corner quad
                mBackgroundPath.lineTo(width, height - r);
                mBackgroundPath.quadTo(width, height, width - r, height);       // Corner quad
                mBackgroundPath.lineTo(mBalloonLegMarginPx + r, height);
                mBackgroundPath.quadTo(mBalloonLegMarginPx, height, mBalloonLegMarginPx, height - r);            // Corner quad
                mBackgroundPath.lineTo(mBalloonLegMarginPx, r);
                mBackgroundPath.quadTo(mBalloonLegMarginPx, 0, mBalloonLegMarginPx + r, 0);          // Corner quad
                // A second subpath forms the leg: it curves from inside the lower-left corner out
                // to the tip at (q, height), then back to (margin, height - r). With FILL both
                // subpaths are painted, so the leg merges with the body.
                mBackgroundPath.moveTo(mBalloonLegMarginPx + r, height - r);
                mBackgroundPath.quadTo(mBalloonLegMarginPx + r, height, q, height);
                mBackgroundPath.quadTo(mBalloonLegMarginPx, height, mBalloonLegMarginPx, height - r);            // Corner quad
                break;
            }

            // speech leg at the bottom right
            case 1: {
                // Here the body spans x from 0 to width minus the leg margin, leaving the leg's
                // strip at the right.
                mBackgroundPath.moveTo(+r, 0);
                mBackgroundPath.lineTo(width - r - mBalloonLegMarginPx, 0);
                mBackgroundPath.quadTo(width - mBalloonLegMarginPx, 0, width - mBalloonLegMarginPx, r);                 // Corner quad
                mBackgroundPath.lineTo(width - mBalloonLegMarginPx, height - r);
                mBackgroundPath.quadTo(width - mBalloonLegMarginPx, height, width - mBalloonLegMarginPx - r, height);   // Corner quad
                mBackgroundPath.lineTo(+ r, height);
                mBackgroundPath.quadTo(0, height, 0, height - r);            // Corner quad
                mBackgroundPath.lineTo(0, r);
                mBackgroundPath.quadTo(0, 0, r, 0);          // Corner quad
                // The leg subpath runs from the body's right edge at height - r out to the tip at
                // the bottom-right corner (width, height), then back to (width - margin - r,
                // height - r) inside the body.
                mBackgroundPath.moveTo(+width - mBalloonLegMarginPx, height - r);
                mBackgroundPath.quadTo(+width - mBalloonLegMarginPx, height, +width, height);
                mBackgroundPath.quadTo(+width - mBalloonLegMarginPx - r, height, width - mBalloonLegMarginPx - r, height - r);
                break;
            }
        }

        // close() affects only the last subpath, the leg, joining its end back to its start.
        mBackgroundPath.close();
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
    }

    /**
     * Does nothing while the text view reference is null.
     */
    public void setBalloonText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }
}
