package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.MathUtils;
import com.ixvoza.mCare.utils.PercentUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.geom.Vector2D;

/**
 * A layout that arranges its children in an orbit formation around a center point.
 */
public class OrbitLayout extends FrameLayout {

    private Vector2D orbitCenter;
    private Rect boundsRect;
    private boolean adjustBoundaries;
    private boolean percentageFromMax;
    private boolean needsRelayout;
    private int orbitOffsetX;
    private int orbitOffsetY;

    public OrbitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    /**
     * Indices 0 and 6, and those read in OrbitLayoutParams, are positions in
     * R.styleable.OrbitLayout and must follow its order.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        orbitCenter = new Vector2D(0, 0);
        boundsRect = new Rect(0, 0, 0, 0);

        adjustBoundaries = false;
        percentageFromMax = false;
        needsRelayout = true;

        orbitOffsetX = 0;
        orbitOffsetY = 0;

        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrbitLayout, defStyleAttr, defStyleRes);
            adjustBoundaries = a.getBoolean(0, adjustBoundaries);
            percentageFromMax = a.getBoolean(6, percentageFromMax);
            a.recycle();
        }

    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new OrbitLayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof OrbitLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        OrbitLayoutParams lp = new OrbitLayoutParams(p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        if (p instanceof FrameLayout.LayoutParams) {
            lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
        }
        lp.saveToBacking();
        return lp;
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new OrbitLayoutParams(getContext(), attrs);
    }

    /**
     * Measuring overwrites margins, gravity and radius to place the child on its orbit. The
     * backing copy keeps the values set by the author so they can be restored before the next
     * measure.
     */
    public class OrbitLayoutParams extends FrameLayout.LayoutParams {
        private OrbitLayoutParams backing;

        /**
         * The orbit radius of the child.
         */
        float radius;

        /**
         * Fraction of the layout's width or height used to calculate the radius.
         */
        float percentage;

        /**
         * The X coordinate of the orbit center; the layout's orbit center is used while it is -65536.
         */
        float offsetX;

        /**
         * The Y coordinate of the orbit center; the layout's orbit center is used while it is -65536.
         */
        float offsetY;

        /**
         * The angle in degrees used to calculate the child's position on the orbit.
         */
        float angle;

        public OrbitLayoutParams(int width, int height) {
            super(width, height);

            //setting defaults
            radius = -1;
            percentage = -1;
            // -65536 marks "not set". The layout's orbit center is used instead.
            offsetX = -65536;
            offsetY = -65536;
            angle = 0;
            backing = new OrbitLayoutParams(this);
        }

        public OrbitLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            //setting defaults
            radius = -1;
            percentage = -1;
            offsetX = -65536;
            offsetY = -65536;
            angle = 0;

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrbitLayout);

            radius = a.getDimension(4, radius);
            offsetX = a.getDimension(2, offsetX);
            offsetY = a.getDimension(3, offsetY);
            angle = a.getFloat(1, angle);
            angle = MathUtils.normalizeAngle(angle);
            String percentageValue = a.getString(5);

            a.recycle();

            // A percentage string that PercentUtils cannot parse (-1) fails inflation with an
            // exception rather than being ignored.
            if (!StringUtils.isNullOrEmpty(percentageValue)) {
                float newPercentage = PercentUtils.parsePercent(percentageValue);
                if (newPercentage != -1) {
                    percentage = newPercentage;
                } else {
                    throw new IllegalArgumentException("Magnitude percentage must be a valid value between 0% and 100%.");
                }
            }
            backing = new OrbitLayoutParams(this);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public OrbitLayoutParams(OrbitLayoutParams source) {
            // The copy leaves percentage at -1. saveToBacking later writes the real value.
            super(source);
            this.percentage = -1;
            this.radius = source.radius;
            this.offsetX = source.offsetX;
            this.offsetY = source.offsetY;
            this.angle = source.angle;
        }

        /**
         * Offsets and angle are not saved because onMeasure never changes them.
         */
        void saveToBacking() {
            backing.leftMargin = this.leftMargin;
            backing.topMargin = this.topMargin;
            backing.rightMargin = this.rightMargin;
            backing.bottomMargin = this.bottomMargin;
            backing.gravity = this.gravity;
            backing.radius = this.radius;
            backing.percentage = this.percentage;
        }

        boolean isCentered() {
            // True when either axis is centered. Such children are repositioned on the second
            // measure pass even when they are not orbiting.
            return (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL || (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
        }

        void restoreFromBacking() {
            this.leftMargin = backing.leftMargin;
            this.topMargin = backing.topMargin;
            this.rightMargin = backing.rightMargin;
            this.bottomMargin = backing.bottomMargin;
            this.gravity = backing.gravity;
            this.radius = backing.radius;
            this.percentage = backing.percentage;
        }
    }

    /**
     * Returns the X coordinate of the layout's orbit center.
     *
     * @return the X coordinate of the orbit center.
     */
    public int getOrbitCenterX() {
        // For example, a measured width of 300 with orbitOffsetX -20 gives 130.
        return (getMeasuredWidth() / 2 + orbitOffsetX);
    }

    /**
     * Returns the Y coordinate of the layout's orbit center.
     *
     * @return the Y coordinate of the orbit center.
     */
    public int getOrbitCenterY() {
        return (getMeasuredHeight() / 2 + orbitOffsetY);
    }

    /**
     * Returns whether the layout expands/shifts to accommodate its children.
     *
     * @return whether the layout expands/shifts to accommodate its children.
     */
    public boolean getAdjustBoundaries() {
        return adjustBoundaries;
    }

    /**
     * Sets whether to adjust boundaries of the layout for children outside the initial layout bounds. Only a wrap_content width or height is resized.
     *
     * @param adjustBoundaries whether to adjust boundaries of the layout for children outside the initial layout bounds.
     */
    public void setAdjustBoundaries(boolean adjustBoundaries) {
        this.adjustBoundaries = adjustBoundaries;
    }

    /**
     * Sets whether the radius percentage is computed from max(width, height) instead of min(width, height).
     *
     * @param percentageFromMax if true the radius percentage is computed from max(width, height), otherwise from min(width, height).
     */
    public void setPercentageFromMaxWidthOrHeight(boolean percentageFromMax) {
        this.percentageFromMax = percentageFromMax;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Once super has placed the children using the computed margins, the author values are
        // restored. needsRelayout tells onMeasure this has already happened.
        super.onLayout(changed, left, top, right, bottom);
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            ((OrbitLayoutParams) getChildAt(childIndex).getLayoutParams()).restoreFromBacking();
        }
        needsRelayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure without a layout in between would still see computed margins, so they are
        // restored first.
        if (!needsRelayout) {
            for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
                final View child = getChildAt(childIndex);
                OrbitLayoutParams params = (OrbitLayoutParams) child.getLayoutParams();

                params.restoreFromBacking();
            }
        }

        needsRelayout = false;
        // Children are measured with the author values. The offsets are reset so the first pass
        // uses the geometric center.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        orbitOffsetX = 0;
        orbitOffsetY = 0;

        // If adjusting boundaries is turned off then only run this loop once. Otherwise run a second pass with the adjusted offsets.
        boolean loopAgain = false;
        do {
            // The inverted bounds let the first min/max take the first child's edges.
            boundsRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

            for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
                final View child = getChildAt(childIndex);
                OrbitLayoutParams params = (OrbitLayoutParams) child.getLayoutParams();

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                if (!loopAgain) {
                    // Saved only on the first pass. The second pass would otherwise store computed
                    // margins as if they were the author's values.
                    params.saveToBacking();
                }

                // GONE children, and children with neither a positive radius nor a positive
                // percentage, do not orbit.
                boolean orbit = (child.getVisibility() != GONE && (params.radius > 0 || params.percentage > 0));
                boolean centered = params.isCentered();

                if (!orbit && !centered) {
                    continue;
                }

                if (!orbit) {

                    // On the second pass, centered children are pinned around the orbit center.
                    if (loopAgain) {
                        if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                            params.leftMargin = getOrbitCenterX() - childWidth / 2;
                            params.gravity = (params.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.LEFT;
                        }

                        if ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                            params.topMargin = getOrbitCenterY() - childHeight / 2;
                            params.gravity = (params.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.TOP;
                        }
                    }

                } else {

                    // Compute radius from the percentage and the current layout width or height.
                    if (!loopAgain && params.percentage > 0) {
                        // For example, in a 300x200 layout with percentage 0.25, the radius is 50
                        // from the minimum side or 75 from the maximum side. It is computed once
                        // and reused on the second pass.
                        if (percentageFromMax) {
                            params.radius = ((float) Math.max(getMeasuredHeight(), getMeasuredWidth())) * (params.percentage);
                        } else {
                            params.radius = (float) (Math.min(getMeasuredHeight(), getMeasuredWidth())) * (params.percentage);
                        }
                    }
                    float offsetX = params.offsetX;
                    float offsetY = params.offsetY;
                    if (offsetX == -65536)
                        offsetX = getOrbitCenterX();
                    if (offsetY == -65536)
                        offsetY = getOrbitCenterY();

                    // degrees to radians
                    orbitCenter.setFromPolar(params.angle * 0.017453292F, params.radius);
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    // Margins center the child on its orbit point. With offsetX 150, orbitCenter.x
                    // 50 and width 40, leftMargin is 150 + 50 - 20 = 180.
                    params.leftMargin = (int) (offsetX + orbitCenter.x - (childWidth / 2));
                    params.topMargin = (int) (offsetY + orbitCenter.y - (childHeight / 2));
                    params.rightMargin = 0;
                    params.bottomMargin = 0;
                }

                // Track bounds for children on the orbit, including centered ones.
                if (!loopAgain && adjustBoundaries) {
                    boundsRect.left = Math.min(boundsRect.left, params.leftMargin);
                    boundsRect.top = Math.min(boundsRect.top, params.topMargin);
                    boundsRect.right = Math.max(boundsRect.right, params.leftMargin + childWidth);
                    boundsRect.bottom = Math.max(boundsRect.bottom, params.topMargin + childHeight);
                }
            }

            // If boundary adjustment is enabled and the bounds don't match the layout, run a second pass with adjusted offsets.
            loopAgain = !loopAgain && adjustBoundaries && (boundsRect.width() != getMeasuredWidth() || boundsRect.height() != getMeasuredHeight());

            // Adjust layout size to fit children.
            if (loopAgain) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                ViewGroup.LayoutParams params = getLayoutParams();

                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Only wrap_content axes are resized. The offset shifts the center so the
                    // bounds start at 0. For example, with height 200 and bounds top -30, bottom
                    // 210, the offset is (210 - 200 - 30) / -2 = 10 and the new height is 240. The
                    // new center is 120 + 10 = 130, which moves the top edge to 0.
                    orbitOffsetY = (boundsRect.bottom - getMeasuredHeight() + boundsRect.top) / -2;
                    height = boundsRect.height();
                }

                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    orbitOffsetX = (boundsRect.right - getMeasuredWidth() + boundsRect.left) / -2;
                    width = boundsRect.width();
                }

                // The loop repeats only if the size really changed. On that second pass loopAgain
                // ends false, so there are at most two passes.
                loopAgain = (width != getMeasuredWidth() || height != getMeasuredHeight());

                if (loopAgain) {
                    setMeasuredDimension(width, height);
                }
            }

        } while (loopAgain);
    }
}
