/*
 * A SwitchCompat that resolves its label like the other widgets and sets its font, thumb and track
 * from styled attributes. After each measure it writes a widened switch width into SwitchCompat's
 * private mSwitchWidth field through reflection. It keeps its own copy of the checked-change
 * listener, so restoring state and setCheckedSilent can detach it and reattach it. A toggle lock
 * blocks user toggles and turns off track animation.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.drawables.MCareDrawable;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.Field;

public class MCareSwitch extends SwitchCompat {
    /**
     * This is looked up once when the class loads; it stays null if the field is not found, and
     * then the width is never adjusted.
     */
    protected static Field switchWidthField;
    /**
     * -1 means no extra width was given; onMeasure adjusts only for values of 0 or more.
     */
    protected int extraThumbWidth;
    private boolean toggleDisabled;

    /**
     * This copy is reattached after each silent state change.
     */
    private OnCheckedChangeListener checkedChangeListener;

    static {
        try {
            switchWidthField = SwitchCompat.class.getDeclaredField("mSwitchWidth");
            // The field is private, so it must be made accessible before it can be written.
            switchWidthField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Could not access field mSwitchWidth", e);
        }
    }

    public MCareSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        String typeface = "VodafoneRegular.ttf";
        extraThumbWidth = -1;

        String thumbDrawable = null;
        String trackDrawable = null;

        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.switchAttrs, defStyleAttr, defStyleRes);

            String textKey = a.getString(1);
            String text = a.getString(2);
            String previewText = a.getString(0);
            String resolvedText = null;

            if (isInEditMode() && !StringUtils.isEmpty(previewText)) {
                resolvedText = previewText;
            }
            if (isInEditMode() && resolvedText == null && !StringUtils.isEmpty(text)) {
                resolvedText = text;
            }
            if (resolvedText == null && !isInEditMode() && !StringUtils.isEmpty(textKey)) {
                resolvedText = Session.getInstance().getLanguageEntry(textKey);
            }

            //default text if exists language files and there is no value
            if (resolvedText != null || StringUtils.isEmpty(text)) {
                text = resolvedText;
            }

            //no language files show text key
            setText((text != null || StringUtils.isEmpty(textKey)) ? text : textKey);

            // The default font is kept when the attribute is absent.
            typeface = a.hasValue(6) ? a.getString(6) : typeface;
            thumbDrawable = a.getString(3);
            trackDrawable = a.getString(4);
            // The -1 default passes through when the attribute is missing, which leaves the width
            // unadjusted.
            extraThumbWidth = (int) a.getDimension(5, extraThumbWidth);

            a.recycle();
        }

        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(typeface);
        }

        if (!StringUtils.isEmpty(thumbDrawable)) {
            setThumbDrawable(MCareDrawableFactory.getDrawable(context, thumbDrawable, isInEditMode()));
        }

        if (!StringUtils.isEmpty(trackDrawable)) {
            setTrackDrawable(MCareDrawableFactory.getDrawable(context, trackDrawable, isInEditMode()));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable thumbDrawable = getThumbDrawable();
        // The width changes only when all three hold: the field was found, a thumb exists, and an
        // extra width was set.
        if (switchWidthField != null && thumbDrawable != null && extraThumbWidth >= 0) {
            // Example: extra 10 px plus a 40 px thumb gives 50; with a switch minimum of 60, the
            // stored width becomes 60.
            int thumbWidth = extraThumbWidth + thumbDrawable.getIntrinsicWidth();

            // set new width using reflection
            try {
                int expectedWidth = Math.max(thumbWidth, getSwitchMinWidth());
                // This is written after super.onMeasure has computed its own value, so it
                // overrides that value; the measured view size itself is not set again here.
                switchWidthField.set(this, expectedWidth);
            } catch (IllegalAccessException e) {
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Could not change value of field mSwitchWidth", e);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // temporarily remove the checked change listener to restore the state without calling this listener
        super.setOnCheckedChangeListener(null);
        super.onRestoreInstanceState(state);
        // The saved listener is reinstated after the restore, so later changes notify it again.
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * This changes the checked state without notifying the listener; it goes through setChecked,
     * so the toggle lock does not block it.
     */
    public void setCheckedSilent(boolean checked) {
        // temporarily remove the checked change listener to change the state without calling this listener
        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Besides blocking toggle, this turns off track animation when the track is an MCareDrawable;
     * other track types only get the toggle lock.
     */
    public void setIsToggleDisabled(boolean isToggleDisabled) {
        toggleDisabled = isToggleDisabled;

        Drawable trackDrawable = getTrackDrawable();
        if (trackDrawable instanceof MCareDrawable) {
            ((MCareDrawable)trackDrawable).setAllowAnimation(!isToggleDisabled);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is saved here so that setCheckedSilent and onRestoreInstanceState can put
        // it back.
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setTypeface(String typeface) {
        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), typeface));
        }
    }

    @Override
    public void toggle() {
        // While disabled, toggle does nothing, so clicks that CompoundButton routes through toggle
        // leave the state unchanged; setChecked still works.
        if (!toggleDisabled) {
            super.toggle();
        }
    }
}
