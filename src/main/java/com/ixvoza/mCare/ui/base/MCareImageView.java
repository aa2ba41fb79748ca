/*
 * An image view that can take its drawable from the first attribute of
 * StyleableAttrIds.imageViewAttrs in layout XML. When Defaults.defaultFalse is true, setting an
 * image by id through setImageDrawableById or setImageResource also sets the content description
 * to that resource's entry name. An unknown resource id is logged at debug level and not thrown.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class MCareImageView extends AppCompatImageView {
    public MCareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // -1 means "no resource given"; getResourceId also returns it when the attribute is
        // absent, so the drawable is then left untouched.
        int resId = -1;
        // Styled attributes are read only when there are XML attributes or a default style to
        // resolve.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.imageViewAttrs, defStyleAttr, defStyleRes);

            resId = a.getResourceId(0, -1);

            a.recycle();
        }
        if (resId != -1) {
            setImageDrawableById(context, resId);
        }
    }

    public void setImageDrawableById(Context context, int resId) {
        try {
            super.setImageDrawable(ContextCompat.getDrawable(context, resId));
            // This runs after the drawable is set, so a failed lookup leaves both the image and
            // the description unchanged.
            setImageContentDescription(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Resource not found for given resId:" +resId);
        }
    }

    public void setImageContentDescription(int resId) {
        // The content description is written only while Defaults.defaultFalse is true.
        if(Defaults.defaultFalse) {
            try {
                setContentDescription(getResources().getResourceEntryName(resId));
            } catch (Resources.NotFoundException e) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Resource not found for given resId:" +resId);
            }
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId)
    {
        super.setImageResource(resId);
        // This keeps the content description in step when the image is set through the standard
        // setter.
        setImageContentDescription(resId);
    }
}
