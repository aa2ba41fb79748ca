/*
 * Clips its own drawing and its children's drawing to a rounded rectangle inset from each edge by
 * a fraction of the layout's size. Attributes give the starting fractions, the corner radius and
 * an optional background. setMaskFractions and onLayout both call updateMask, which turns the
 * fractions and the last laid-out size into maskPath and two flags. draw and dispatchDraw then
 * read that shared state on each frame. Because setMaskFractions rebuilds the path and
 * invalidates, it can be called once per animation frame to slide the visible area open or shut.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;

public class MaskedLinearLayout extends MCareLinearLayout {
    protected float fractionLeft, fractionTop, fractionRight, fractionBottom, cornerRadius;
    protected Path maskPath;
    protected boolean maskValid;
    protected boolean clipToMask;
    protected int layoutWidth;
    protected int layoutHeight;

    public MaskedLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes) {
        maskPath = new Path();
        fractionTop = fractionLeft = fractionRight = fractionBottom = cornerRadius = 0;
        String backgroundResource = null;

        if (attributeSet != null || defaultStyleAttr > 0 || defaultStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MaskedLinearLayout, defaultStyleAttr, defaultStyleRes);

            // With base and parent base both 1, a value such as "50%" is read as 0.5; any
            // attribute left unset keeps the zero set above.
            fractionTop = a.getFraction(5, 1, 1, fractionTop);
            fractionLeft = a.getFraction(3, 1, 1, fractionLeft);
            fractionRight = a.getFraction(4, 1, 1, fractionRight);
            fractionBottom = a.getFraction(2, 1, 1, fractionBottom);
            cornerRadius = a.getDimension(1, cornerRadius);
            backgroundResource = a.getString(0);

            a.recycle();
        }

        if (!StringUtils.isNullOrEmpty(backgroundResource)) {
            setBackground(MCareDrawableFactory.getDrawable(context, backgroundResource, this.isInEditMode()));
        }
    }

    private void updateMask() {
        // Opposite insets must leave some space. For example, left 0.6 plus right 0.4 makes 1, so
        // the mask is invalid, and both draw methods then skip drawing entirely.
        maskValid = fractionLeft + fractionRight < 1 && fractionTop + fractionBottom < 1;

        // With all fractions zero and no corner radius, nothing would be cut away, so the layout
        // draws normally without a clip.
        clipToMask = maskValid && (cornerRadius > 0 || fractionLeft != 0 || fractionTop != 0 || fractionRight != 0 || fractionBottom != 0);
        if (clipToMask) {
            // Fractions are applied to the stored size. For example, width 200 with left and right
            // fractions of 0.1 gives edges at 20 and 180.
            float left = layoutWidth * fractionLeft;
            float top = layoutHeight * fractionTop;
            float right = layoutWidth * (1f - fractionRight);
            float bottom = layoutHeight * (1f - fractionBottom);

            // The radius never exceeds half the visible width or height. Example: a visible area of
            // 300x8 with cornerRadius 12 uses a radius of 4.
            float radius = Math.min(right - left, bottom - top) / 2f;
            radius = Math.min(radius, cornerRadius);

            // Straight edges are joined by quadratic curves whose control point is the rectangle's
            // corner, which gives the rounded corners.
            maskPath.reset();
            maskPath.moveTo(left + radius, top);
            maskPath.lineTo(right - radius, top);
            maskPath.quadTo(right, top, right, top + radius);
            maskPath.lineTo(right, bottom - radius);
            maskPath.quadTo(right, bottom, right - radius, bottom);
            maskPath.lineTo(left + radius, bottom);
            maskPath.quadTo(left, bottom, left, bottom - radius);
            maskPath.lineTo(left, top + radius);
            maskPath.quadTo(left, top, left + radius, top);
            maskPath.close();
        }
    }

    public void setMaskFractions(float left, float top, float right, float bottom) {
        fractionLeft = left;
        fractionTop = top;
        fractionRight = right;
        fractionBottom = bottom;

        updateMask();
        invalidate();
    }

    @Override
    @CallSuper
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The size is recorded only when the bounds change. Before the first layout it is 0, so a
        // mask built earlier has no area until this runs.
        if (changed) {
            layoutWidth = r - l;
            layoutHeight = b - t;
            updateMask();
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // This clips the children, while draw below clips the background and the layout's own
        // content.
        if (maskValid) {
            int saveCount = 0;

            if (clipToMask) {
                // Saving before clipping and restoring afterwards keeps the clip from spreading to
                // anything drawn later on the same canvas.
                saveCount = canvas.save();
                canvas.clipPath(maskPath);
            }
            super.dispatchDraw(canvas);

            if (clipToMask) {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (maskValid) {
            int saveCount = 0;

            if (clipToMask) {
                saveCount = canvas.save();
                canvas.clipPath(maskPath);
            }
            super.draw(canvas);

            if (clipToMask) {
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
