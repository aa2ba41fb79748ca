package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;

/**
 * Button whose text, compound drawable size, background and font come from
 * StyleableAttrIds.MCareButton attributes. After a click it ignores further taps for 500 ms.
 */
public class MCareButton extends AppCompatButton {

    protected int drawableHeightPx;
    protected int drawableWidthPx;
    protected boolean centerDrawables;
    /**
     * Reused on every measure pass to hold the pixel bounds of the text.
     */
    protected Rect textBounds;

    public MCareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    /**
     * Inflate attributes from MCareButton attrs
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // renderer hardcoded default values
        drawableHeightPx = DimensionUtils.dpToPx(context, 15.f);
        drawableWidthPx = DimensionUtils.dpToPx(context, 15.f);
        textBounds = new Rect();
        String backgroundKey = null;
        String fontAssetsKey = null;

        // Attributes are read only when there is an attribute set or a style. Without either, only
        // the default font is applied.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // fetching styleable attributes
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.MCareButton, defStyleAttr, defStyleRes);

            // Text
            String additionalText, textEntry, textTransEntry;
            // Indices are positions in StyleableAttrIds.MCareButton and must follow that array's
            // order.
            textEntry = ta.getString(9);
            textTransEntry = ta.getString(10);
            additionalText = ta.getString(8);

            // No need in production
            // - nothing will show up
            if (!isInEditMode() || StringUtils.isNullOrEmpty(additionalText)) {
                additionalText = null;
            }
            if (isInEditMode() && additionalText == null && !StringUtils.isNullOrEmpty(textTransEntry)) {
                additionalText = textTransEntry;
            }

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

            // Null when no text attribute resolves, which clears any text the superclass set.
            setText(additionalText);
            if(!StringUtils.isNullOrEmpty(textEntry) && Defaults.defaultFalse){
                setContentDescription(textEntry);
            }

            // dimens
            drawableHeightPx = (int) ta.getDimension(2, drawableHeightPx);
            drawableWidthPx = (int) ta.getDimension(3, drawableWidthPx);

            centerDrawables = ta.getBoolean(1, centerDrawables);

            // Drawables
            if (isInEditMode()) {
                Drawable left = ta.getDrawable(5);
                Drawable top = ta.getDrawable(7);
                Drawable right = ta.getDrawable(6);
                Drawable bottom = ta.getDrawable(4);
                Drawable[] drawables = this.getCompoundDrawables();

                if (left == null) {
                    left = drawables[0];
                }
                if (top == null) {
                    top = drawables[1];
                }
                if (right == null) {
                    right = drawables[2];
                }
                if (bottom == null) {
                    bottom = drawables[3];
                }

                if (left != null || top != null || right != null || bottom != null) {
                    this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
                }
            }

            Drawable[] drawables = this.getCompoundDrawables();
            setCompoundDrawables(drawables[0],
                    drawables[1], drawables[2],
                    drawables[3]);

            // Background for all states
            fontAssetsKey = ta.getString(11);
            // If the font attribute is absent, no font is applied. The default font is used only
            // when there are no attributes and no style at all.
            backgroundKey = ta.getString(0);

            // Every read from ta must come before this line, because a recycled TypedArray must
            // not be used again.
            ta.recycle();
        } else {
            // Use default, add font
            fontAssetsKey = "VodafoneRegular.ttf";

        }

        // background
        if (!StringUtils.isNullOrEmpty(backgroundKey)) {
            Drawable
                    drawable = MCareDrawableFactory.getDrawable(context, backgroundKey, isInEditMode());
            setBackground(drawable);
        }

        if (!StringUtils.isNullOrEmpty(fontAssetsKey)) {
            setTypeface(fontAssetsKey);
        }
    }

    /**
     * Shows the HTML form of entry and returns it. A null entry leaves the text unchanged and
     * returns null.
     */
    public CharSequence setHtmlText(GenericText entry) {
        if (entry != null) {
            Spanned spanned = entry.toStringHTML();
            setText(spanned);
            if (Defaults.defaultFalse) {
                setContentDescription(entry.getKey());
            }
            return spanned;
        }
        return null;
    }

    /**
     * Sets the translated text for the given trans key and returns it.
     *
     * @param transKey the trans key
     */
    @SuppressWarnings("UnusedReturnValue")
    public String setTranslatedText(String transKey) {
        String text = StringUtils.getText(transKey);
        setText(text);
        if (Defaults.defaultFalse) {
            setContentDescription(transKey);
        }
        return text;
    }

    /**
     * Same as {@link #setFormattedTextWithHtml(String, int, boolean)} without HTML formatting.
     *
     * @param transKey the trans key
     * @param textRes  the format entry
     */
    @SuppressWarnings("UnusedReturnValue")
    public String setFormattedText(String transKey, int textRes) {
        return setFormattedTextWithHtml(transKey, textRes, false);
    }

    /**
     * Sets the text resolved from the trans key and the format entry and returns it.
     *
     * @param transKey the trans key
     * @param textRes    the format entry
     * @param formatHtml formats the string as html if set to <code>true</code>
     */
    @SuppressWarnings("UnusedReturnValue")
    public String setFormattedTextWithHtml(String transKey, int textRes, boolean formatHtml) {
        String text = Session.getInstance().getStringOrResource(transKey, textRes);
        if (formatHtml) {
            setText(Html.fromHtml(text));
        } else {
            setText(text);
        }
        if (Defaults.defaultFalse) {
            setContentDescription(transKey);
        }
        // The plain string is returned even when the HTML form is displayed.
        return text;
    }

    /**
     * Retrieve the height in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public int getDrawableHeightPx() {
        return drawableHeightPx;
    }

    /**
     * Retrieve the width in pixels for the internal drawables.
     */
    @SuppressWarnings("unused")
    public int getDrawableWidthPx() {
        return drawableWidthPx;
    }


    /**
     * Resizes each compound drawable to drawableWidthPx by drawableHeightPx, then measures again
     * so the new bounds count in the result.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Zero in either dimension leaves the drawables with their existing bounds.
        if (drawableWidthPx == 0 || drawableHeightPx == 0) {
            return;
        }

        Drawable[] drawables = this.getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        Drawable topDrawable = drawables[1];
        Drawable rightDrawable = drawables[2];
        Drawable bottomDrawable = drawables[3];

        // Without centerDrawables these stay 0, so each drawable sits at the origin of its slot.
        int drawablesLeft = 0;
        int drawablesTop = 0;
        int drawablesRight = 0;
        int drawablesBottom = 0;

        // Example: measured width 300, text width 100, drawableWidthPx 40 and left padding 16.
        // Then centeredLeft is 150 - 50 - 40 = 60 and drawablesLeft is 44, so the left drawable
        // spans x 44 to 84.
        if (centerDrawables) {
            // dirty way to center, assume that the drawables are all of similar sizes, e.g. Icons
            getPaint().getTextBounds(this.getText().toString(), 0, this.getText().toString().length(), this.textBounds);

            // define the vertices of a rectangle to determine the "offset" for the compound drawables in px
            float centeredLeft = this.getMeasuredWidth() / 2f - this.textBounds.width() / 2f - (float) drawableWidthPx;
            float centeredTop = this.getMeasuredHeight() / 2f - this.textBounds.height() / 2f - (float) drawableHeightPx;
            float centeredRight = this.getMeasuredWidth() / 2f - this.textBounds.width() / 2f - (float) drawableWidthPx;
            float centeredBottom = this.getMeasuredHeight() / 2f - this.textBounds.height() / 2f - (float) drawableHeightPx;

            drawablesLeft = (int) centeredLeft - this.getPaddingLeft();
            drawablesTop = (int) centeredTop - this.getPaddingTop();
            drawablesRight = (int) centeredRight - this.getPaddingRight();
            drawablesBottom = (int) centeredBottom - this.getPaddingBottom();
        }

        if (leftDrawable != null) {
            leftDrawable.setBounds(drawablesLeft, 0, drawablesLeft + drawableWidthPx, this.drawableHeightPx);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, drawablesTop, drawableWidthPx, drawablesTop + drawableHeightPx);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(-drawablesRight, 0, -drawablesRight + drawableWidthPx, this.drawableHeightPx);
        }
        if (bottomDrawable != null) {
            bottomDrawable.setBounds(0, -drawablesBottom, drawableWidthPx, -drawablesBottom + drawableHeightPx);
        }

        this.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);

        // The first pass only supplied getMeasuredWidth/Height for the offsets. This pass measures
        // with the resized drawables.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Disables the button for a while to prevent the user from
     * clicking double too fast.
     */
    @Override
    public boolean performClick() {
        //Disable button for a while so the user won't click it twice
        this.setClickable(false);
        // Clickable is restored 500 ms later on the calling thread's looper. The current click
        // still goes through because performClick does not check the clickable flag; only taps
        // inside that window are ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MCareButton.this.setClickable(true);
            }
        }, 500);
        return super.performClick();
    }

    /**
     * Set the height in pixels for the internal drawables.
     *
     * @param drawableHeightPx the height in pixels
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    public void setDrawableHeightPx(int drawableHeightPx) {
        this.drawableHeightPx = drawableHeightPx;
    }

    /**
     * Set the width in pixels for the internal drawables.
     *
     * @param drawableWidthPx the width in pixels
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    public void setDrawableWidthPx(int drawableWidthPx) {
        this.drawableWidthPx = drawableWidthPx;
    }

    /**
     * Null or empty paths are ignored. The typeface comes from TypefaceCache.
     */
    public void setTypeface(String fontAssetPath) {
        if (!StringUtils.isNullOrEmpty(fontAssetPath)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), fontAssetPath));
        }
    }

    /**
     * Always false, whatever the direction or text width.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

}
