/*
 * Shows one bar per data point with a text label under each, inside an inflated layout that has a
 * bars row and a labels row, and draws dashed horizontal lines across the bars area. setDataPoints
 * rebuilds both rows and passes the view's current min and max to each bar. The min, max and
 * divider setters only redraw the lines, so bars that already exist keep their old range until
 * setDataPoints runs again. onDraw maps values to y positions, using the top and bottom of the
 * bars container as the target range.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.DateUtils;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.MathUtils;

import java.util.Date;
import java.util.List;

/**
 * A view that represents a column graph where each column represents an individual value.
 */
public class ColumnGraphView extends LinearLayout {

    /**
     * Divider defaults: the color, a 1dp stroke, and a dash of 10 px on and 10 px off.
     */
    private static final int DEFAULT_DIVIDER_COLOR = 0x2900B0CA;
    private static final float DEFAULT_DIVIDER_HEIGHT_DP = 1F;
    private static final float[] DEFAULT_DIVIDER_DASH_PATTERN = new float[] { 10F, 10F };

    protected LayoutInflater mLayoutInflater;

    protected LinearLayout mGraphBarsContainer;
    protected LinearLayout mGraphLabelsContainer;

    /**
     * Value range of the graph, 0 to 1 by default; it serves as the range of each bar and as the
     * source range for the divider positions.
     */
    protected float mMinValue;
    protected float mMaxValue;

    /**
     * Distance between dividers in value units; a value of 0 or below draws no dividers.
     */
    protected float mHorizontalDividerSpacing;
    protected PathEffect mHorizontalDividerPathEffect;
    protected Paint mHorizontalDividerPaint;

    public ColumnGraphView(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public ColumnGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ColumnGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColumnGraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout into this view, finds both containers, sets a 0 to 1 range with a
     * divider every 0.2, and builds the dashed stroke paint. setWillNotDraw(false) is needed
     * because a LinearLayout otherwise skips onDraw, which is where the dividers are drawn.
     */
    private void initializeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.view_column_graph, this, true);

        mGraphBarsContainer = (LinearLayout) findViewById(R.id.view_column_graph_container_bars);
        mGraphLabelsContainer = (LinearLayout) findViewById(R.id.view_column_graph_container_x_labels);

        mMinValue = 0F;
        mMaxValue = 1F;

        // Uses the max as it is at this point, 1, so the default spacing is 0.2 and does not
        // follow later setMaxValue calls.
        mHorizontalDividerSpacing = (float) mMaxValue / 5F;

        mHorizontalDividerPathEffect = new DashPathEffect(DEFAULT_DIVIDER_DASH_PATTERN, 0);

        mHorizontalDividerPaint = new Paint();
        mHorizontalDividerPaint.setStrokeWidth(DisplayUtils.dpToPx(context, DEFAULT_DIVIDER_HEIGHT_DP));
        mHorizontalDividerPaint.setPathEffect(mHorizontalDividerPathEffect);
        mHorizontalDividerPaint.setStyle(Paint.Style.STROKE);
        mHorizontalDividerPaint.setColor(DEFAULT_DIVIDER_COLOR);

        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());

        setWillNotDraw(false);
    }

    /**
     * Changes the data points this graph is presenting.
     *
     * @param dataPoints a collection of data points to present
     */
    public void setDataPoints(@NonNull List<DataPoint> dataPoints) {

        // Both rows are cleared first, so an empty list leaves the graph empty.
        mGraphBarsContainer.removeAllViews();
        mGraphLabelsContainer.removeAllViews();

        if (CollectionUtils.isEmpty(dataPoints)) {
            return;
        }

        Context ctx = getContext();
        // Every bar and label shares this one params object: zero width with weight 1, so each
        // column takes an equal share of its row. LayoutParams.MATCH_PARENT is -1, which as the
        // index argument of addView means "append at the end".
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1F);

        for (DataPoint dp : dataPoints) {

            // A point with a negative value gets a label but no bar.
            if (dp.value >= 0) {

                ColumnBarView view = new ColumnBarView(ctx);
                view.setMaxValue(mMaxValue);
                view.setMinValue(mMinValue);
                view.setCurrentValue(dp.value);

                mGraphBarsContainer.addView(view, LayoutParams.MATCH_PARENT, lp);
            }

            MCareTextView label =
                    (MCareTextView) mLayoutInflater.inflate(R.layout.view_column_graph_x_label, mGraphLabelsContainer,
                            false);

            label.setText(dp.label);

            mGraphLabelsContainer.addView(label, LayoutParams.MATCH_PARENT, lp);
        }
    }

    /**
     * Takes dp and converts it to px before comparing with the current stroke width, and redraws
     * only when the width changes.
     */
    public void setHorizontalDividerHeight(@IntRange int dividerHeight) {

        dividerHeight = DisplayUtils.dpToPx(getContext(), (float) dividerHeight);

        if (mHorizontalDividerPaint.getStrokeWidth() != dividerHeight) {
            mHorizontalDividerPaint.setStrokeWidth(dividerHeight);
            invalidate();
        }
    }

    public void setHorizontalDividerSpacing(@FloatRange float horizontalDividerSpacing) {
        if (mHorizontalDividerSpacing != horizontalDividerSpacing) {
            mHorizontalDividerSpacing = horizontalDividerSpacing;
            invalidate();
        }
    }

    public void setHorizontalDividerColor(@ColorInt int dividerColor) {
        if (mHorizontalDividerPaint.getColor() != dividerColor) {
            mHorizontalDividerPaint.setColor(dividerColor);
            invalidate();
        }
    }

    public void setMinValue(float minValue) {
        if (mMinValue != minValue) {
            mMinValue = minValue;
            invalidate();
        }
    }

    public void setMaxValue(float maxValue) {
        if (mMaxValue != maxValue) {
            mMaxValue = maxValue;
            invalidate();
        }
    }

    /**
     * pl, pt, pr and pb are the bars container's insets inside this view, so each line spans
     * exactly the bars area. One line is drawn at value 0, then at the positive multiples of the
     * spacing up to the max, then at the negative multiples down to the min. Example: a range of 0
     * to 1 with a spacing of 0.2 gives lines at 0, 0.2, 0.4, 0.6, 0.8 and 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int y0 = getHeight();
        final int x0 = getWidth();

        final int pl = mGraphBarsContainer.getLeft();
        final int pt = mGraphBarsContainer.getTop();
        final int pr = getWidth() - mGraphBarsContainer.getRight();
        final int pb = getHeight() - mGraphBarsContainer.getBottom();

        if (mHorizontalDividerSpacing > 0F && mHorizontalDividerPaint.getStrokeWidth() > 0F) {

            float drawY = MathUtils.mapValue(0, mMinValue, mMaxValue, pt, y0 - pb);

            canvas.drawLine(pl, drawY, x0 - pr, drawY, mHorizontalDividerPaint);

            for (int i = 1; mHorizontalDividerSpacing * i <= mMaxValue; ++i) {

                drawY = MathUtils.mapValue(mHorizontalDividerSpacing * i, mMinValue, mMaxValue, pt, y0 - pb);

                canvas.drawLine(pl, drawY, x0 - pr, drawY, mHorizontalDividerPaint);
            }

            // Starts at -1 so the zero line is not drawn twice; with a min of 0 this loop draws
            // nothing.
            for (int i = -1; mHorizontalDividerSpacing * i >= mMinValue; --i) {

                drawY = MathUtils.mapValue(mHorizontalDividerSpacing * i, mMinValue, mMaxValue, pt, y0 - pb);
                canvas.drawLine(pl, drawY, x0 - pr, drawY, mHorizontalDividerPaint);
            }
        }
    }

    /**
     * One column: the label shown under it and its value. The Date constructor formats the date
     * with DateUtils to make the label.
     */
    public static class DataPoint {
        public String label;
        public float value;

        public DataPoint(String label, float value) {
            this.label = label;
            this.value = value;
        }

        public DataPoint(Date date, float value) {
            this(DateUtils.format(date), value);
        }
    }
}
