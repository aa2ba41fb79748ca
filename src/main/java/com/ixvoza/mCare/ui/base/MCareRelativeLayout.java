/*
 * A RelativeLayout whose only addition is a background named by the first attribute of
 * relativeLayoutAttrs. The name is resolved by MCareDrawableFactory, which also receives
 * isInEditMode().
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;

public class MCareRelativeLayout extends RelativeLayout {
    public MCareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        String backgroundResource = null;
        // Styled attributes are read only when XML attributes or a default style exist.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.relativeLayoutAttrs, defStyleAttr, defStyleRes);
            backgroundResource = a.getString(0);
            a.recycle();
        }

        // A missing or empty name leaves the background set by the standard attributes.
        if (!StringUtils.isEmpty(backgroundResource)) {
            setBackground(MCareDrawableFactory.getDrawable(context, backgroundResource, isInEditMode()));
        }
    }
}
