/*
 * A text view that resolves its label from styled attributes (preview or literal text in edit
 * mode, a Session language entry at runtime) and sets its font and background from attributes. It
 * sizes compound drawables during measuring in the same way as the radio button. It also offers
 * text setters that sanitize, truncate, substitute tags or parse HTML, each returning the text it
 * set. The setters use Defaults.defaultFalse to decide whether to also write a content
 * description. HTML links can be rerouted to an OnLinkClickListener instead of their default
 * handling.
 */
package com.ixvoza.mCare.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.ui.drawables.MCareDrawableFactory;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TypefaceCache;

import java.util.Map;

public class MCareTextView extends AppCompatTextView {
    /**
     * This is the pixel height for every compound drawable in onMeasure; zero here or in the width
     * disables the resizing.
     */
    protected int drawableHeight;
    protected int drawableWidth;
    /**
     * When true, the drawables are offset to sit beside the text rather than at the view's edges.
     */
    protected boolean drawablesCentered;
    /**
     * This rectangle is reused to measure the text on each onMeasure call.
     */
    protected Rect textBounds;

    public MCareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public MCareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default style attribute is passed on, so values from that style are read too.
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        drawableHeight = DimensionUtils.dpToPx(context, 15.0F);
        drawableWidth = DimensionUtils.dpToPx(context, 15.0F);

        // This default survives only when no attributes are read; otherwise it is replaced by
        // attribute 11, which is null when absent, and then no font is set here.
        String typeface = "VodafoneRegular.ttf";

        String backgroundResource = null;

        textBounds = new Rect();

        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.textViewAttrs, defStyleAttr, defStyleRes);

            String textKey = a.getString(9);
            String text = a.getString(10);
            String previewText = a.getString(8);
            String resolvedText = null;

            // In edit mode the preview text wins, then the literal text; at runtime the key is
            // looked up in the session's language entries.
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
                // The literal text is kept only when nothing was resolved and it is non-empty. If
                // text is then null while a key exists, the raw key is shown.
                text = resolvedText;
            }

            //no language files show text key
            setText((text != null || StringUtils.isEmpty(textKey)) ? text : textKey);
            // The key doubles as the content description only while Defaults.defaultFalse is true.
            if (!StringUtils.isEmpty(textKey) && Defaults.defaultFalse) {
                setContentDescription(textKey);
            }
            drawableHeight = (int) a.getDimension(2, drawableHeight);
            drawableWidth = (int) a.getDimension(3, drawableWidth);
            drawablesCentered = a.getBoolean(1, drawablesCentered);

            // For layout previews, attributes 4 to 7 supply the drawables with intrinsic bounds;
            // missing ones keep the current compound drawables.
            if (isInEditMode()) {
                Drawable drawableStart = a.getDrawable(5);
                Drawable drawableTop = a.getDrawable(7);
                Drawable drawableEnd = a.getDrawable(6);
                Drawable drawableBottom = a.getDrawable(4);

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
            // This re-applies the current drawables as left, top, right, bottom through
            // setCompoundDrawables, which keeps their existing bounds.
            setCompoundDrawables(swappedDrawables[0], swappedDrawables[1], swappedDrawables[2], swappedDrawables[3]);

            typeface = a.getString(11);

            backgroundResource = a.getString(0);

            a.recycle();
        }

        // The background name was copied out before recycle, so the drawable is built after the
        // array is released.
        if (!StringUtils.isEmpty(backgroundResource)) {
            setBackground(MCareDrawableFactory.getDrawable(context, backgroundResource, isInEditMode()));
        }

        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(typeface);
        }
    }

    /**
     * This replaces one URLSpan with a ClickableSpan over the same range and flags, so a tap
     * reports the URL to the listener instead of opening it. With a null listener the link does
     * nothing when tapped.
     */
    private void replaceUrlSpan(SpannableStringBuilder ssb, final URLSpan urlSpan, final OnLinkClickListener linkClickListener) {
        int urlStart = ssb.getSpanStart(urlSpan);
        int urlEnd = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (linkClickListener != null) {
                    linkClickListener.onLinkClick(widget, urlSpan.getURL());
                }
            }
        };

        // Apply the new clickable span in place of the original one
        ssb.setSpan(clickableSpan, urlStart, urlEnd, flags);
        // The original span is removed only after its replacement is in place, so the range stays
        // covered.
        ssb.removeSpan(urlSpan);
    }

    public void useBoldFont() {
        // This goes through the String overload, so the font comes from TypefaceCache.
        setTypeface("VodafoneBold.ttf");
    }

    public void useRegularFont() {
        setTypeface("VodafoneRegular.ttf");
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

    /**
     * A null model returns null and leaves the current text unchanged; otherwise the model's HTML
     * form is set and returned.
     */
    public CharSequence setModelText(GenericText text) {
        if (text == null) {
            return null;
        }
        Spanned finalText = text.toStringHTML();
        setText(finalText);
        if(Defaults.defaultFalse) {
            setContentDescription(text.getKey());
        }
        return finalText;
    }

    public String setSanitizedText(String text) {
        String finalText = StringUtils.sanitize(text);
        setText(finalText);
        if(Defaults.defaultFalse) {
            // The description uses the raw input, not the sanitized text that is shown.
            setContentDescription(text);
        }
        return finalText;
    }

    public String setTruncatedText(String text, int maxLength) {
        return setFormattedText(text, maxLength, false);
    }

    /**
     * Truncation runs on the raw string before HTML parsing, so markup counts toward maxLength.
     * The returned value is the truncated raw string, not the displayed text.
     */
    public String setFormattedText(String text, int maxLength, boolean convertHTML) {
        String finalText = StringUtils.truncate(text, maxLength);

        if (convertHTML) {
            super.setText(Html.fromHtml(finalText));
        } else {
            super.setText(finalText);
        }
        if(Defaults.defaultFalse) {
            setContentDescription(text);
        }

        return finalText;
    }

    /**
     * Each map key is replaced literally (String.replace, not a regex) in the map's iteration
     * order, and a null value deletes the tag. Example: "Hi {n}" with {n} mapped to "Ann" gives
     * "Hi Ann".
     */
    public String setTextWithReplacements(String text, Map<String, String> replacements) {
        String finalText = StringUtils.sanitize(text);
        // With a null map or a null sanitized result, no substitution happens and that value is
        // set as it is.
        if (replacements != null && finalText != null) {
            for (String tag : replacements.keySet()) {
                String replacement = replacements.get(tag);
                if (replacement == null) {
                    replacement = "";
                }
                finalText = finalText.replace(tag, replacement);
            }
        }
        super.setText(finalText);
        if(Defaults.defaultFalse) {
            setContentDescription(text);
        }
        return finalText;
    }

    public String setTextAsHtml(String htmlText) {
        // This delegates to setFormattedText with HTML conversion on, passing -1 as the length.
        return setFormattedText(htmlText, -1, true /* convertHTML */);
    }

    public void setHtmlTextWithLinks(String htmlText, final OnLinkClickListener linkClickListener) {
        // Html.fromHtml turns anchor tags into URLSpans, which are then collected and replaced.
        CharSequence htmlCharSequence = Html.fromHtml(htmlText);
        // Look for all of the URL spans within the HTML
        final SpannableStringBuilder ssb = new SpannableStringBuilder(htmlCharSequence);

        // Loop over the URL spans and replace them with ours
        URLSpan[] urlSpans = ssb.getSpans(0, htmlCharSequence.length(), URLSpan.class);
        // getSpans returned an array, so changing the builder's spans inside this loop does not
        // disturb the iteration.
        for (final URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(ssb, urlSpan, linkClickListener);
        }

        setText(ssb);
        // This ensures the links are clickable
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure supplies the measured size used by the centering math below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a zero size the drawables keep their current bounds.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableStart = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableEnd = drawables[2];
        Drawable drawableBottom = drawables[3];

        int left = 0, top = 0, right = 0, bottom = 0;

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
            // Example: measured height 60, text height 20, drawable 15 and top padding 5 give (30
            // - 10) - 15 - 5 = 0.
            top = (int) ((cheight / 2 - theight / 2) - hdrawableHeight) - getPaddingTop();
            right = -((int) ((cwidth / 2 - twidth / 2) - hdrawableWidth) - getPaddingRight());
            bottom = -((int) ((cheight / 2 - theight / 2) - hdrawableHeight) - getPaddingBottom());
        }

        if (drawableStart != null) {
            // Start and end drawables are shifted only horizontally, and top and bottom drawables
            // only vertically.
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
        // The view is measured again because the new drawable bounds change the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the drawable's height.
     *
     * @param drawableHeight   an integer value representing the height in pixels
     */
    public void setDrawableHeightPx(int drawableHeight) {
        // This only stores the value; it is used at the next measure pass.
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
     * A null or empty name is ignored; otherwise the font comes from TypefaceCache.
     */
    public void setTypeface(String typeface) {
        if (!StringUtils.isEmpty(typeface)) {
            setTypeface(TypefaceCache.getTypeface(getContext(), typeface));
        }
    }

    /**
     * Interface definition for a callback to be invoked when a hyperlink in this textView
     * is clicked.
     */
    public interface OnLinkClickListener {
        /**
         * Called when a hyperlink is clicked.
         *
         * @param widget   View in which the link was clicked
         * @param href     hyperlink's URL as defined in the HTML text
         */
        void onLinkClick(View widget, String href);
    }
}
