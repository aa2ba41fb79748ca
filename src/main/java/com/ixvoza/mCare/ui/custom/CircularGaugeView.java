package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoza.mCare.ViewAttributes.Styleable;
import com.ixvoza.mCare.utils.CanvasShapes;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.geometry.Vector2D;
import com.ixvoza.mCare.utils.log.AppLogger;
import com.ixvoza.mCare.utils.log.AppLogger.LogCategory;

/**
 * Circular gauge providing different stroke sizes for filled and unfilled fractions.
 */
public class CircularGaugeView extends View {

    /**
     * Positions are in degrees clockwise from the top. onDraw adds 270 because Canvas angle 0
     * points to the right.
     */
    protected static final float DEFAULT_START_POSITION_DEG = 0f;            // Gauge strips will start to be plotted starting from this position (non-loop)
    /**
     * Even a value of 0 draws a 0.1 degree arc, which the round stroke cap turns into a dot.
     */
    protected static final float CURRENT_MIN_VALUE_DEG = 0.1f;               // Gauge strips will at least cover a min number of degrees

    public static final float UNLIMITED_MODE = 1;

    protected static final int DEFAULT_CIRCLE_COLOR = Color.WHITE;           // Default color used in gauge filled strip
    protected static final int DEFAULT_CIRCLE_ENDS_COLOR = Color.BLACK;      // Default color used to fill the edge symbols
    protected static final int DEFAULT_UNFILLED_COLOR = 0x66FFFFFF;          // Unfilled color used in gauge strip
    protected static final int DEFAULT_UNLIMITED_FILL_COLOR = 0x66FFFFFF;          // Default color used in unlimited fill

    public static final int DEFAULT_FILLED_STROKE_WIDTH_DP = 12;                     // Filled stroke width used in gauge strip
    protected static final int DEFAULT_UNFILLED_STROKE_WIDTH_DP = 8;                 // Unfilled stroke width used in gauge strip

    protected static final boolean DEFAULT_SHOW_LAST_POSITION = true;        // Whether the ending position marker is shown by default


    protected Context mContext;                 // View's context
    protected AttributeSet mAttributeSet;       // View's attribute set
    protected Paint mPaint;                     // Main paint object used to draw different gauge elements
    protected Paint mEdgesPaint;                // Secondary paint object used to draw edge elements (circle, triangle)
    protected Paint mUnlimitedFillPaint;        // Paint object used to draw unlimited fill
    protected Path mEndTrianglePath;            // Path used to draw end triangle in filled strip
    protected RectF mAuxBounds;                 // Aux bounds used to draw filled strip
    protected Vector2D mAuxVectorA, mAuxVectorB;// Aux vector objects used to draw triangle and positioning circles

    protected float mRadius;                    // Circular gauge regular strip's radius
    protected float mWidth, mHeight;            // View's container width and height (raw, in pixels)
    protected float mCenterX, mCenterY;         // View's center in the screen (raw, in pixels)
    protected float mCurrentValue;              // Current value which will be plotted as a circular strip (progress from 0 to 1)

    protected float mStartPositionDeg;          // Gauge strips will start to be plotted starting from this position (non-loop)
    protected float mStartCircleRadiusPx;       // Radius of the circle drawn at the starting position
    protected float mEndTriangleHeightPx;       // Gauge will draw a triangle at ending position
    protected float mEndTriangleWidthPx;

    protected int mFilledStrokeColor;           // Color used in gauge filled strip
    protected int mEdgeSymbolsColor;            // Color used to fill the edge symbols (start circle, end triangle)
    protected int mUnfilledStrokeColor;         // Unfilled color used in gauge strip
    protected int mUnlimitedFillColor;          // Color used in unlimited filled strip

    protected float mUnfilledStrokeWidthPx;     // Unfilled stroke width used in gauge strip
    protected float mFilledStrokeWidthPx;       // Filled stroke width used in gauge strip
    protected boolean mShowEndTriangle, mShowStartCircle;// Whether ending/starting positions should show a marker


    /**
     * @param context View's theme {@link Context}.
     */
    public CircularGaugeView(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    /**
     * @param context View's theme {@link Context}.
     * @param attrs XML attributes defined for instance in the layout file.
     */
    public CircularGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    /**
     * @param context View's theme {@link Context}.
     * @param attrs XML attributes defined for instance in the layout file.
     * @param defStyle View's style settings like absolute or relative size.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CircularGaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context, attrs, defStyle, 0);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularGaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Initializes the view before it's used.
     *
     * @param context View's theme {@link Context}.
     * @param attrs XML attributes defined for instance in the layout file.
     * @param defStyleAttr Default style attribute.
     * @param defStyleRes Default style resource.
     */
    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Loading predefined values
        mContext = context;
        mAttributeSet = attrs;
        mCurrentValue = 0;

        // Loading configuration from XML styles and resetting all parameters
        resetParameters();
    }

    /**
     * Resets parameters to its original loaded values, based on given style or other factors
     */
    public void resetParameters() {

        // Setting default values and applying style if it was provided
        mFilledStrokeColor = DEFAULT_CIRCLE_COLOR;
        mEdgeSymbolsColor = DEFAULT_CIRCLE_ENDS_COLOR;
        mUnfilledStrokeColor = DEFAULT_UNFILLED_COLOR;
        mUnlimitedFillColor = DEFAULT_UNLIMITED_FILL_COLOR;
        mShowEndTriangle = true;
        mFilledStrokeWidthPx = DisplayUtils.dpToPx(mContext, (float) DEFAULT_FILLED_STROKE_WIDTH_DP);
        mUnfilledStrokeWidthPx = DisplayUtils.dpToPx(mContext, (float) DEFAULT_UNFILLED_STROKE_WIDTH_DP);
        mStartPositionDeg = DEFAULT_START_POSITION_DEG;

        // Only the attribute set is read here. The constructor's defStyleAttr and defStyleRes are
        // not applied to these attributes.
        if (mAttributeSet != null) {

            // Getting attributes from XML
            TypedArray styles = mContext.obtainStyledAttributes(mAttributeSet, Styleable.CircularGaugeView);

            // Getting colors and dimensions from attributes
            mFilledStrokeColor = styles.getColor(1, mFilledStrokeColor);
            mUnfilledStrokeColor = styles.getColor(7, mUnfilledStrokeColor);
            mEdgeSymbolsColor = styles.getColor(0, mEdgeSymbolsColor);
            mUnlimitedFillColor = styles.getColor(9, mUnlimitedFillColor);
            mFilledStrokeWidthPx = styles.getDimension(2, mFilledStrokeWidthPx);
            mUnfilledStrokeWidthPx = styles.getDimension(8, mUnfilledStrokeWidthPx);
            mStartPositionDeg = styles.getFloat(6, mStartPositionDeg);
            mShowStartCircle = styles.getBoolean(5, mShowStartCircle);
            mShowEndTriangle = styles.getBoolean(4, mShowEndTriangle);

            // Loading current value from XML, only on Layout Preview mode
            if (isInEditMode()) {
                // At runtime the value comes only from setCurrentValue. This XML value is not
                // clamped, but onDraw caps it at 1 and lifts it to at least 0.1 degrees.
                mCurrentValue = styles.getFloat(3, 0f);
            }

            styles.recycle();
        }

        // Creating reusable object instances
        mAuxVectorA = new Vector2D(0, 0);
        mAuxVectorB = new Vector2D(0, 0);
        mAuxBounds = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mFilledStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mFilledStrokeWidthPx);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mEdgesPaint = new Paint();
        mEdgesPaint.setAntiAlias(true);
        mEdgesPaint.setColor(mEdgeSymbolsColor);
        mEdgesPaint.setStyle(Paint.Style.FILL);
        mUnlimitedFillPaint = new Paint();
        mUnlimitedFillPaint.setAntiAlias(true);
        mUnlimitedFillPaint.setColor(mUnlimitedFillColor);
        mUnlimitedFillPaint.setStyle(Paint.Style.FILL);
        // Marker sizes come from the filled stroke width at this point only. For 12dp at density 2
        // (24px), the triangle is 12px wide and about 6.86px high, and the start circle radius is
        // 6px.
        mEndTriangleWidthPx = mFilledStrokeWidthPx/2f;
        mEndTriangleHeightPx = mFilledStrokeWidthPx/3.5f;
        mEndTrianglePath = new Path();
        mStartCircleRadiusPx = mFilledStrokeWidthPx/4f;

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A dimension that is neither EXACTLY nor copied from the other one measures as 0, so
        // wrap_content on both sides gives 0x0.
        int requestedWidth = 0;
        int requestedHeight = 0;
        boolean exactWidth = false;
        boolean exactHeight = false;

        // Loading size actual size and mode
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        // Checking if exact values of width & height where specified
        if (heightMeasureMode == MeasureSpec.EXACTLY) {

            requestedHeight = heightMeasureSize;
            exactHeight = true;
        }
        if (widthMeasureMode == MeasureSpec.EXACTLY) {

            requestedWidth = widthMeasureSize;
            exactWidth = true;
        }

        // Checking height/width only settings. this will make height = width,
        // but allowing undefined or lower than measured for not defined dimension.
        if (exactHeight && !exactWidth) {

            requestedWidth = requestedHeight;

            if (widthMeasureMode == MeasureSpec.AT_MOST) {
                requestedWidth = Math.min(requestedHeight, widthMeasureSize);
            }

        } else if (!exactHeight && exactWidth) {

            requestedHeight = requestedWidth;

            if (heightMeasureMode == MeasureSpec.AT_MOST) {
                requestedHeight = Math.min(requestedWidth, heightMeasureSize);
            }
        }

        // Saving requested size
        setMeasuredDimension(requestedWidth, requestedHeight);

        // Using measured width height
        mWidth = requestedWidth;
        mHeight = requestedHeight;

        // Finally computing center, radius and stroke
        mCenterX = (mWidth / 2.0f);
        mCenterY = (mHeight / 2.0f);
        // The radius is inset by the wider stroke. For 200x150 with 24px and 16px strokes, 75 - 24
        // = 51. Small views can produce a negative radius.
        mRadius = Math.min(mWidth, mHeight) / 2.0f - Math.max(mFilledStrokeWidthPx, mUnfilledStrokeWidthPx);

    }



    /**
     * @param newValueDeg Value specified in degrees which will be setup as gauge's new start position.
     */
    public void setStartPosition(float newValueDeg) {

        // Checking if given value is valid
        if (newValueDeg < 0 || newValueDeg > 359) {
            AppLogger.warn(LogCategory.UI, "newValueDeg must be a value between 0 and 359 (inclusive).");
            newValueDeg = (newValueDeg > 359) ? 359f : 0f;
        }

        // Saving value and refreshing
        mStartPositionDeg = newValueDeg;
        invalidate();
    }

    /**
     * @return Gauge's start position in degrees.
     */
    public float getStartPosition() {
        return mStartPositionDeg;
    }

    /**
     * @param newValue Gauge's new fraction value, ranging from 0 to 1.
     */
    public void setCurrentValue(float newValue) {

        // Checking if given value is valid
        if (newValue < 0 || newValue > 1 || Float.isNaN(newValue)) {

            AppLogger.warn(LogCategory.UI, "newValue must be a value between 0 and 1 (inclusive).");
            // Values above 1 clamp to 1. Values below 0, and NaN, become 0.
            newValue = (newValue > 1) ? 1f : 0f;
        }

        // Saving value and refreshing
        mCurrentValue = newValue;
        invalidate();
    }

    /**
     * @return Gauge's geometry radius in pixels.
     */
    public float getGaugeRadius() {
        return mRadius;
    }


    /**
     * @return Unfilled strip stroke width in pixels.
     */
    public float getUnfilledStrokeWidth() {
        return mUnfilledStrokeWidthPx;
    }

    /**
     * @return Filled strip stroke width in pixels.
     */
    public float getFilledStrokeWidth() {
        return mFilledStrokeWidthPx;
    }

    /**
     * @param filledStrokeWidth filled strip stroke width in pixels.
     */
    public void setFilledStrokeWidth(float filledStrokeWidth) {
        // This neither invalidates nor recomputes the radius or marker sizes. The next
        // resetParameters overwrites it with the default or XML width.
        this.mFilledStrokeWidthPx = filledStrokeWidth;
    }
    /**
     * @return Gauge's current fill value, ranging from 0 to 1.
     */
    public float getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * @return Whether starting position has a circle indicator or nothing.
     */
    public boolean isShowStartCircle() {
        return mShowStartCircle;
    }

    /**
     * @param showStartCircle Whether starting position should have a circle indicator or nothing.
     */
    public void setShowStartCircle(boolean showStartCircle) {
        // No invalidate is called here, so the change appears only on the next redraw.
        this.mShowStartCircle = showStartCircle;
    }

    /**
     * @return Whether ending position has a triangle indicator or nothing.
     */
    public boolean isShowEndTriangle() {
        return mShowEndTriangle;
    }

    /**
     * @param showEndTriangle Whether ending position should have a triangle indicator or nothing.
     */
    public void setShowEndTriangle(boolean showEndTriangle) {
        this.mShowEndTriangle = showEndTriangle;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Rounding the stroke angle to two decimal places
        float currentStrokeValueDeg = Math.max(Math.min(mCurrentValue, 1) * 360, CURRENT_MIN_VALUE_DEG);
        // Rounds to two decimals. For example, 0.333333 gives 119.99988, which becomes 120.0.
        float currentDeg = (float) Math.round(currentStrokeValueDeg * 100) / 100;

        // Setting fill color
        mPaint.setColor(mUnfilledStrokeColor);

        // Drawing unfilled stroke (if any)
        if (mUnfilledStrokeWidthPx > 0) {
            mPaint.setStrokeWidth(mUnfilledStrokeWidthPx);
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		}

        // Drawing filled stroke (if any)
        if (mFilledStrokeWidthPx > 0) {

            // Setting up painting for the filled stroke
            mPaint.setColor(mFilledStrokeColor);
            mPaint.setStrokeWidth(mFilledStrokeWidthPx);

            // Drawing filled stroke arc
            mAuxBounds.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
            // The 270 offset puts a start position of 0 at the top. The sweep runs clockwise.
            canvas.drawArc(mAuxBounds, 270+mStartPositionDeg, currentDeg, false, mPaint);
		}

        // Drawing start position circle, if requested
        if (mShowStartCircle) {

            // Drawing circle
            mAuxVectorA.setFromPolar((float) ((Math.PI * (270+mStartPositionDeg)) / 180.0), mRadius);
            canvas.drawCircle(mCenterX + mAuxVectorA.x, mCenterY + mAuxVectorA.y, mStartCircleRadiusPx, mEdgesPaint);
        }

        // Drawing end triangle to better show ending point, if requested
        if (mShowEndTriangle) {

            // Checking if triangle is inside start/end
            int triangleAlpha;

            // If it is close to start we hide it progressively
            if (currentDeg < mStartCircleRadiusPx*2 + CURRENT_MIN_VALUE_DEG) {

                // Determining alpha based on current location minus offset
                float begin2 = mStartCircleRadiusPx*2 + CURRENT_MIN_VALUE_DEG;
                float end2 = mStartCircleRadiusPx + CURRENT_MIN_VALUE_DEG;

                if (currentDeg <= end2) {
                    triangleAlpha = 0;
                } else {
                    triangleAlpha = (int) (255*(currentDeg-end2)/(begin2-end2));
                }

            } else {
                triangleAlpha = 255;
            }

            // If close to end we hide it progressively as well
            if (currentDeg > 360-mStartCircleRadiusPx) {

                float begin2 = 360-mStartCircleRadiusPx;
                float end2 = 360-mStartCircleRadiusPx/2f;

                if (currentDeg >= end2) {
                    triangleAlpha = 0;
                } else {
                    triangleAlpha = (int) (255*(1-(currentDeg-begin2)/(end2-begin2)));
                }
            }

            // Actual painting of triangle
            if (triangleAlpha > 0) {

                // Determining triangle peak position & rotation
                float currentAngleRad = ((float) Math.PI * (currentDeg + mStartPositionDeg)) / 180f - (float) (Math.PI / 2);
                mAuxVectorA.setFromPolar(currentAngleRad, mRadius);
                // Vector B is perpendicular to the radius at the end point, with the triangle's
                // width as its length.
                mAuxVectorB.setFromPolar((float) (currentAngleRad - Math.PI / 2), mEndTriangleWidthPx);

                // Using edges paint for triangle
                mEndTrianglePath.reset();
                mEdgesPaint.setAlpha(triangleAlpha);
                CanvasShapes.drawTriangle(canvas,
                        mEdgesPaint, mEndTrianglePath,
                        mCenterX + mAuxVectorA.x, mCenterY + mAuxVectorA.y,
                        mCenterX + mAuxVectorA.x + mAuxVectorB.x, mCenterY + mAuxVectorA.y + mAuxVectorB.y,
                        mEndTriangleHeightPx);
                // mEdgesPaint is shared with the start circle, so alpha is set back to 255 to keep
                // the next frame's circle from being faded.
                mEdgesPaint.setAlpha(255);
            }
        }
    }
}
