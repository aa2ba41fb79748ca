/*
 * Draws its image as a circle. Whatever is set through setImageBitmap, setImageDrawable or
 * setImageResource is kept as a Bitmap and wrapped in a BitmapShader whose matrix center-crops it
 * into the inner content area. onDraw paints it with drawCircle, over an optional fill and under
 * an optional border ring. updateShader recomputes the radii and shader matrix whenever the image
 * or size changes, and onMeasure forces a square size. Only the CENTER_CROP scale type is
 * accepted, and adjustViewBounds cannot be turned on.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.DimensionUtils;

public class CircularImageView extends AppCompatImageView
{

    protected static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    protected static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    protected RectF contentRect;
    protected RectF viewRect;

    protected Bitmap image;
    protected BitmapShader imageShader;

    protected Paint borderPaint;
    protected Paint fillPaint;
    protected Paint imagePaint;

    protected int imageResId;
    protected int borderWidth;

    protected int borderColor;
    protected int fillColor;

    protected Matrix shaderMatrix;

    protected float innerRadius;
    protected float outerRadius;

    protected int imageWidth;
    protected int imageHeight;

    public CircularImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // 0dp means no border unless an attribute sets one.
        borderWidth = DimensionUtils.dpToPx(context, 0f);
        borderColor = Color.BLACK;
        fillColor = Color.TRANSPARENT;
        imageResId = -1;

        // Attributes are read by index into StyleableAttrIds.circularImageViewAttrs: 0 border
        // color, 1 border width, 2 fill color, 3 image resource. Each one falls back to the
        // default set above.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.circularImageViewAttrs, defStyleAttr, defStyleRes);
            borderWidth = a.getDimensionPixelSize(1, borderWidth);
            borderColor = a.getColor(0, borderColor);
            fillColor = a.getColor(2, fillColor);
            imageResId = a.getResourceId(3, imageResId);
            a.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        contentRect = new RectF();
        viewRect = new RectF();
        shaderMatrix = new Matrix();

        // -1 serves as the marker for no image attribute.
        if (imageResId != -1) {
            setImageResource(imageResId);
        }
    }

    private void updateShader()
    {
        // Before the first layout both sizes are 0, and onSizeChanged calls this again once the
        // view has a size.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // With no image, the view is only invalidated, and onDraw then draws nothing.
        if (image == null) {
            invalidate();
            return;
        }

        imageShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(imageShader);

        imageHeight = image.getHeight();
        imageWidth = image.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());

        // The border stroke is centered on outerRadius, so half its width lies on each side. For
        // example, a 100x100 view with a 4px border gives outerRadius 48, so the ring covers 46 to
        // 50. The content inset of 4 gives a 92x92 rect and innerRadius 46, so the image circle
        // ends exactly where the ring begins.
        outerRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);

        contentRect.set(viewRect);
        if (borderWidth > 0) {
            contentRect.inset(borderWidth, borderWidth);
        }

        innerRadius = Math.min(contentRect.height() / 2f, contentRect.width() / 2f);

        // Resets the matrix to identity so scale and translation do not build up across calls.
        shaderMatrix.set(null);

        float scale, dx, dy;

        // center-crop the bitmap inside the content rect
        if (imageWidth * contentRect.height() > contentRect.width() * imageHeight) {
            scale = contentRect.height() / imageHeight;
            dx = (contentRect.width() - imageWidth * scale) * 0.5f;
            dy = 0;
        }
        else {
            scale = contentRect.width() / imageWidth;
            dx = 0;
            dy = (contentRect.height() - imageHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + contentRect.left, (int) (dy + 0.5f) + contentRect.top);

        imageShader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Without an image, neither the fill nor the border is drawn either.
        if (image == null) {
            return;
        }

        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius, fillPaint);
        }

        // The shader paint shows only the part of the bitmap that falls inside this circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius, imagePaint);

        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, outerRadius, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the smaller measured side for both dimensions, so for example 120x80 becomes
        // 80x80.
        int min = Math.min(getMeasuredHeight(), getMeasuredWidth());

        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds)
    {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);

        if (drawable != null) {
            // Converts the drawable that super just stored, read back through getDrawable, into
            // the bitmap used by the shader.
            image = BitmapUtils.drawableToBitmap(getDrawable(), 2, 2, BITMAP_CONFIG);
        }
        else {
            image = null;
        }
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId)
    {
        super.setImageResource(resId);
        image = BitmapUtils.drawableToBitmap(getDrawable(), 2, 2, BITMAP_CONFIG);
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
