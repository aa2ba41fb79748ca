package com.ixvoza.mCare.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

/**
 * A drawable wrapper that allows rotating and adding insets to a drawable.
 */
public class InsetRotateDrawable extends DrawableWrapperCompat {

    /**
     * The insets on original bounds. Negative values make the drawable bigger.
     */
    private int bottomInset = 0, leftInset = 0, rightInset = 0, topInset = 0;
    private float rotation = 0;
    private Rect originalBounds = null;

    /**
     * Wraps a drawable in order to allow easy manipulation of bounds (insets) and rotation
     *
     * @param drawable {@link Drawable} to wrap
     */
    public InsetRotateDrawable(@NonNull Drawable drawable){
        super(drawable);
    }

    public int getBottomInset() {
        return topInset;
    }

    public int getLeftInset() {
        return bottomInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public int getTopInset() {
        return leftInset;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable dr = getCurrent();

        // Bounds are captured once, on the first draw. Insets are applied to the wrapped
        // drawable's bounds, so reading them again each frame would shrink or grow it further
        // every draw.
        if(originalBounds == null)
            originalBounds = new Rect(dr.getBounds());

        // Saving and restoring keeps the rotation from affecting anything else drawn on this
        // canvas.
        int saveCount = canvas.save();
        // rotate about the center of the original bounds
        if (rotation != 0)
            canvas.rotate(rotation, originalBounds.centerX(), originalBounds.centerY());

        if ((leftInset | rightInset | topInset | bottomInset) != 0)
            dr.setBounds(originalBounds.left + getLeftInset(), originalBounds.top + getTopInset(), originalBounds.right - getRightInset(), originalBounds.bottom - getBottomInset());
        dr.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Set the rotation of the drawable in degrees.
     *
     * @param angle the angle this drawable is rotated by, in degrees
     */
    public void setRotation(float angle) {
        rotation = MathUtils.normalizeAngle(angle);
    }
}
