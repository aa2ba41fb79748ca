/*
 * A frame layout that can draw a background resolved from a string key and can switch off touch
 * handling for itself and all its children with one flag. The flag is checked on every dispatch,
 * intercept and touch callback.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class MCareFrameLayout extends FrameLayout {
    /**
     * Set to true in applyAttributes. While it is false, every touch is consumed here and never
     * reaches the children.
     */
    protected boolean interactionEnabled;

    public MCareFrameLayout(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public MCareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        interactionEnabled = true;

        String backgroundKey = null;
        // The two-argument constructor gets a null AttributeSet when built in code, so no styled
        // attributes are read.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // fetching styleable attributes
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.MCareFrameLayout, defStyleAttr, defStyleRes);

            backgroundKey = ta.getString(0);
            ta.recycle();
        }
        if (!StringUtils.isNullOrEmpty(backgroundKey)) {
            Drawable drawable = MCareDrawableFactory.getDrawable(context, backgroundKey, isInEditMode());
            setBackground(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // An exception thrown while dispatching to the children is logged, and the event is then
        // reported as handled.
        try {
            // when interaction is disabled the event is consumed without being dispatched
            return !interactionEnabled || super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "Something went wrong on touch events", e);
        }
        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interactionEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return interactionEnabled && super.onTouchEvent(ev);
    }

    /**
     * Nothing is redrawn or laid out again; the change takes effect on the next touch event.
     */
    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }
}
