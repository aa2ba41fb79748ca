/*
 * A checkbox that, when built from a layout, reads its own styled attributes to choose its label,
 * its check-mark image and its font. The label is resolved through a fallback chain in which edit
 * mode favours literal text from the layout, while at runtime a language entry is looked up
 * through the Session singleton. The check-mark image is built by MCareDrawableFactory from a
 * string key, and the font comes from TypefaceCache. With no attributes, only a default font asset
 * is applied.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;

public class MCareCheckBox extends AppCompatCheckBox {

    public MCareCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    /**
     * Inflate attributes from MCareCheckbox attrs
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        String drawableKey = null;
        String fontAssetsKey = null;

        // The constructor always passes 0 for both style arguments, so attributes are read only
        // when an AttributeSet is given.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // fetching styleable attributes
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.MCareCheckBox, defStyleAttr, defStyleRes);

            // Text
            String additionalText, textEntry, textTransEntry;
            textEntry = ta.getString(2);
            textTransEntry = ta.getString(3);
            additionalText = ta.getString(1);

            // No need in production
            // - nothing will show up
            if (!isInEditMode() || StringUtils.isNullOrEmpty(additionalText)) {
                additionalText = null;
            }
            if (isInEditMode() && additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }

            // At runtime the order is: the Session lookup of the entry, then the raw translation
            // entry, then the raw entry key itself.
            if (additionalText == null && !isInEditMode() && !(StringUtils.isNullOrEmpty(textEntry))) {
                Session session = Session.getInstance();
                additionalText = session.getLanguageEntry(textEntry);
            }

            if (additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }

            if (additionalText == null && !StringUtils.isNullOrEmpty(textEntry)) {
                additionalText = textEntry;
            }


            // When every source is empty, the label is left untouched rather than cleared.
            if (additionalText != null) {
                setText(additionalText);
            }

            // Background for all states

            fontAssetsKey = ta.getString(4);
            drawableKey = ta.getString(0);

            // All reads from the TypedArray must come before this call.
            ta.recycle();
        } else {
            // Use default, add font
            fontAssetsKey = "VodafoneRegular.ttf";
        }

        // Check Image
        if (!StringUtils.isNullOrEmpty(drawableKey)) {
            // The drawable replaces the check-mark image, not the background.
            Drawable drawable = MCareDrawableFactory.getDrawable(context, drawableKey, isInEditMode());
            setButtonDrawable(drawable);
        }

        if (!StringUtils.isNullOrEmpty(fontAssetsKey)) {
            setTypeface(fontAssetsKey);
        }
    }

    /**
     * A null or empty path leaves the current typeface in place.
     */
    public void setTypeface(String fontAssetPath) {
        if (!StringUtils.isNullOrEmpty(fontAssetPath)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), fontAssetPath));
        }
    }
}
