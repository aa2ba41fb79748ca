/*
 * Draws a single line of text as a Drawable whose bounds span the text's measured width and the
 * glyph height of a sample character. Text arrives through setText, either called directly or from
 * the TextWatcher callback when built with watchText, and each change recomputes bounds and
 * invalidates. Drawing uses a private copy of the paint, which can be rescaled so the text fills
 * the host TextView's width, or the view's live paint when usePaint was chosen.
 */
package com.ixvoza.mCare.ui.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AutoScaleTextDrawable extends Drawable implements TextWatcher
{
    private String  text;

    private Paint paint;

    private Rect textBounds;

    private boolean usePaintFromView = false;

    /**
     * Held weakly so the drawable does not keep the TextView alive; draw checks get() for null
     * before using the view's paint.
     */
    private WeakReference<TextView> view;

    private boolean needsRescale = false;

    private boolean autoScale = false;

    public AutoScaleTextDrawable(TextView view, String text, boolean watchText, boolean usePaint)
    {
        this(view.getPaint(), text);
        this.view = new WeakReference<>(view);
        if(watchText || usePaint)
        {
            if(watchText)
                view.addTextChangedListener(this);
            this.usePaintFromView = usePaint;
        }
    }

    public AutoScaleTextDrawable(Paint paint, String text)
    {
        this.text = text;
        // Copied so that size changes made by rescaling never alter the paint it was built from.
        this.paint = new Paint(paint);
        this.textBounds = new Rect();
        updateBounds();
    }

    private void fitTextToWidth()
    {
        // Ratio of view width to current text width, e.g. a 300 px view and text measuring 150 px
        // give 2, so a 20 px text size becomes 40.
        float scale = view.get().getWidth() / paint.measureText(text);
        paint.setTextSize(paint.getTextSize() * scale);
        needsRescale = false;
        updateBounds();
    }

    private void updateBounds()
    {
        Rect bounds = getBounds();
        // Only the first character is measured, so the vertical bounds are the same for any text
        // at a given size.
        paint.getTextBounds("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", 0, 1, textBounds);
        float measuredWidth = paint.measureText(text);
        bounds.top = textBounds.top;
        bounds.bottom = textBounds.bottom;
        bounds.right = (int) measuredWidth;
        bounds.left = 0;
        setBounds(bounds);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        setText(s.toString());
    }

    public void setText(String t)
    {
        text = t;
        // With auto-scaling on, the text is fitted now unless a rescale is already pending, which
        // draw then performs instead.
        if(autoScale && !needsRescale)
            fitTextToWidth();
        else
            updateBounds();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        if(usePaintFromView && view.get() != null )
        {
            TextPaint calcPaint = view.get().getPaint();
            canvas.drawText(text, 0,getBounds().height(), calcPaint);
        }
        else
        {
            if(needsRescale)
                fitTextToWidth();
            canvas.drawText(text, 0, getBounds().height(), paint);
        }
    }

    @Override
    public int getOpacity()
    {
        // Opacity follows the copied paint's alpha: 0 is transparent, and anything else is
        // translucent, since only the glyphs are painted.
        final int alpha = paint.getAlpha();
        if (alpha == 0)
            return PixelFormat.TRANSPARENT;
         else if(alpha == 255)
            return PixelFormat.TRANSLUCENT;
         else
            return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }
}
