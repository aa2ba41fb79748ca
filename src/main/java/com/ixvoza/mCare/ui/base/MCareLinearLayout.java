/*
 * A LinearLayout that reads two attributes: a background name, which MCareDrawableFactory turns
 * into a drawable, and a flag that reverses the order in which children are drawn. The flag is
 * stored in invertDrawingOrder and also switches on custom child drawing order. The framework
 * consults getChildDrawingOrder only when custom drawing order is on.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;

public class MCareLinearLayout extends LinearLayout {
    protected boolean invertDrawingOrder;

    public MCareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This is reset before the attributes are read, so it defaults to false.
        invertDrawingOrder = false;

        String backgroundResource = null;
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.linearLayoutAttrs, defStyleAttr, defStyleRes);
            backgroundResource = a.getString(0);
            invertDrawingOrder = a.getBoolean(1, invertDrawingOrder);
            a.recycle();
        }

        // The flag is applied even when false, so the custom-drawing switch always matches the
        // field.
        setInvertDrawingOrder(invertDrawingOrder);

        // A missing or empty name keeps whatever background the standard attributes gave.
        if (!StringUtils.isEmpty(backgroundResource)) {
            setBackground(MCareDrawableFactory.getDrawable(context, backgroundResource, isInEditMode()));
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (!invertDrawingOrder) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            // The index is mirrored: with 3 children, step 0 draws child 2 and step 2 draws child
            // 0, so the first child ends up on top.
            return childCount - i - 1;
        }
    }

    /**
     * Sets whether the drawing order of the children should be reversed.
     *
     * @param invertDrawingOrder   {@code true} to reverse and {@code false} otherwise
     */
    public void setInvertDrawingOrder(boolean invertDrawingOrder) {
        this.invertDrawingOrder = invertDrawingOrder;
        // Without enabling this, the framework never calls getChildDrawingOrder and the flag would
        // have no effect.
        this.setChildrenDrawingOrderEnabled(invertDrawingOrder);
    }
}
