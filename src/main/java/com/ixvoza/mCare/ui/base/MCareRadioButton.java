/*
 * A radio button that resolves its label from styled attributes: preview or literal text in edit
 * mode, and a Session language entry at runtime. It applies a font through TypefaceCache and gives
 * every compound drawable a fixed pixel size during measuring. The drawable size and centering
 * flag are set in loadAttributes and can be changed with the setters. onMeasure reads them on each
 * pass and reuses textBounds to measure the label.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;

public class MCareRadioButton extends AppCompatRadioButton {
    /**
     * This is the pixel height given to each compound drawable in onMeasure; zero here or in the
     * width turns the resizing off.
     */
    protected int drawableHeight;
    protected int drawableWidth;
    /**
     * When true, onMeasure shifts the drawables inward to sit beside the text instead of at the
     * view's edges.
     */
    protected boolean drawablesCentered;
    /**
     * This rectangle is reused for text measurement on every onMeasure call instead of allocating
     * one each pass.
     */
    protected Rect textBounds;

    public MCareRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        drawableHeight = DimensionUtils.dpToPx(getContext(), 15.0F);
        drawableWidth = DimensionUtils.dpToPx(getContext(), 15.0F);

        // This default font survives only when no attributes are read; otherwise it is replaced by
        // attribute 10, which is null when absent, and then no font is set here.
        String typeface = "VodafoneRegular.ttf";

        textBounds = new Rect();

        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.radioButtonAttrs, defStyleAttr, defStyleRes);

            String textKey = a.getString(8);
            String text = a.getString(9);
            String previewText = a.getString(7);
            String resolvedText = null;

            // In edit mode the preview text wins, then the literal text; outside edit mode the key
            // is looked up in the session's language entries.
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
                // The literal text is kept only when nothing was resolved and it is non-empty.
                // Example: at runtime, with no key and text "Hi", "Hi" stays. If text ends up null
                // while a key exists, setText shows the raw key instead.
                text = resolvedText;
            }

            //no language files show text key
            setText((text != null || StringUtils.isEmpty(textKey)) ? text : textKey);

            // getDimension yields pixels as a float, and the cast truncates any fraction.
            drawableHeight = (int) a.getDimension(1, drawableHeight);
            drawableWidth = (int) a.getDimension(2, drawableWidth);
            drawablesCentered = a.getBoolean(0, drawablesCentered);

            // For layout previews, attributes 3 to 6 supply the drawables. Any that are missing
            // keep the current compound drawable, and all are set with intrinsic bounds.
            if (isInEditMode()) {
                Drawable drawableStart = a.getDrawable(4);
                Drawable drawableTop = a.getDrawable(6);
                Drawable drawableEnd = a.getDrawable(5);
                Drawable drawableBottom = a.getDrawable(3);

                Drawable[] defaultDrawables = getCompoundDrawables();

                if (drawableStart == null) {
                    drawableStart = defaultDrawables[0];
                }
                if (drawableTop == null) {
                    drawableTop = defaultDrawables[1];
                }
                if (drawableEnd == null) {
                    drawableEnd = defaultDrawables[2];
                }
                if (drawableBottom == null) {
                    drawableBottom = defaultDrawables[3];
                }
                if (drawableStart != null || drawableTop != null || drawableEnd != null || drawableBottom != null) {
                    setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
                }
            }

            Drawable[] swappedDrawables = getCompoundDrawables();
            // This re-applies the current drawables in left, top, right, bottom order through
            // setCompoundDrawables, which keeps their existing bounds.
            setCompoundDrawables(swappedDrawables[0], swappedDrawables[1], swappedDrawables[2], swappedDrawables[3]);

            typeface = a.getString(10);

            a.recycle();
        }

        // A null or empty name leaves the widget's current font.
        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(typeface);
        }
    }

    /**
     * Returns the drawable's height.
     *
     * @return   an integer value representing the height of the drawable in pixels
     */
    public int getDrawableHeightPx() {
        return drawableHeight;
    }

    /**
     * Returns the drawable's width.
     *
     * @return   an integer value representing the width of the drawable in pixels
     */
    public int getDrawableWidthPx() {
        return drawableWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure supplies the measured width and height used by the centering math
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a zero size the drawables keep whatever bounds they had.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableStart = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableEnd = drawables[2];
        Drawable drawableBottom = drawables[3];

        int left = 0, top = 0, right = 0, bottom = 0;

        // Places each drawable right beside the text. Example: measured width 200, text width 100,
        // drawable 15, left padding 10 gives left = (100 - 50) - 15 - 10 = 25.
        if (drawablesCentered) {
            Paint paint = this.getPaint();
            String text = this.getText().toString();
            paint.getTextBounds(text, 0, text.length(), textBounds);

            float twidth = textBounds.width();
            float theight = textBounds.height();
            float cwidth = (float) getMeasuredWidth();
            float cheight = (float) getMeasuredHeight();
            float hdrawableWidth = (float) drawableWidth;
            float hdrawableHeight = (float) drawableHeight;
            left = (int) ((cwidth / 2 - twidth / 2) - hdrawableWidth) - getPaddingLeft();
            top = (int) ((cheight / 2 - theight / 2) - hdrawableHeight) - getPaddingTop();
            // The end offset is the same gap negated, minus the right padding instead. With the
            // numbers above and right padding 10: -(35 - 10) = -25.
            right = -((int) ((cwidth / 2 - twidth / 2) - hdrawableWidth) - getPaddingRight());
            bottom = -((int) ((cheight / 2 - theight / 2) - hdrawableHeight) - getPaddingBottom());
        }

        if (drawableStart != null) {
            // Start and end drawables are moved only horizontally, and top and bottom drawables
            // only vertically; the other origin stays 0.
            drawableStart.setBounds(left, 0, left + drawableWidth, drawableHeight);
        }
        if (drawableTop != null) {
            drawableTop.setBounds(0, top, drawableWidth, top + drawableHeight);
        }
        if (drawableEnd != null) {
            drawableEnd.setBounds(right, 0, right + drawableWidth, drawableHeight);
        }
        if (drawableBottom != null) {
            drawableBottom.setBounds(0, bottom, drawableWidth, bottom + drawableHeight);
        }

        setCompoundDrawables(drawableStart, drawableTop, drawableEnd, drawableBottom);
        // The view is measured again because compound drawable sizes feed into the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the drawable's height.
     *
     * @param drawableHeight   an integer value representing the height in pixels
     */
    public void setDrawableHeightPx(int drawableHeight) {
        // This only stores the value; it takes effect at the next measure pass.
        this.drawableHeight = drawableHeight;
    }

    /**
     * Sets the drawable's width.
     *
     * @param drawableWidth   an integer value representing the width in pixels
     */
    public void setDrawableWidthPx(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    /**
     * A null or empty name is ignored; otherwise the font is loaded through TypefaceCache.
     */
    public void setTypeface(String typeface) {
        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), typeface));
        }
    }
}
