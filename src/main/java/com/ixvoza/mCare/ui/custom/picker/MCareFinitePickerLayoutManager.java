/*
 * A picker layout manager with a stricter focus threshold and a fixed 30dp padding at top and
 * bottom, which BasePicker attaches to every picker it binds.
 */
package com.ixvoza.mCare.ui.custom.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvoza.mCare.utils.DimensionUtils;

public class MCareFinitePickerLayoutManager extends MCarePickerLayoutManager {

    public MCareFinitePickerLayoutManager(Context context) {
        super(context);
    }

    public MCareFinitePickerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected float getFocusThreshold() {
        // For a height of 400, a row is now shown as focused only within 25px of the center,
        // instead of about 56px.
        return 0.9f;
    }

    /**
     * default padding of 30dp top&bottom
     */
    @Override
    public int getPaddingBottom() {
        // This value is returned in place of the RecyclerView's own top padding wherever the
        // layout manager asks for it.
        return DimensionUtils.dpToPx(30.0f);
    }

    @Override
    public int getPaddingTop() {
        return DimensionUtils.dpToPx(30.0f);
    }
}
