/*
 * Draws a bitmap behind a vertically scrolling view and moves it more slowly than the content,
 * which gives a parallax effect. init reads the attributes and decodes the starting bitmap.
 * onLayout records the viewport size and how far the content can scroll, and onScrollChanged
 * records the scroll position. onDraw uses these values to crop the bitmap and draw the crop over
 * the visible window. setBackgroundBitmap swaps the image either at once or with a cross-fade,
 * where the old bitmap is drawn on top while its alpha is animated from 255 down to 0.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.core.widget.NestedScrollView;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.DeviceInfo;

import org.koin.java.KoinJavaComponent;

/**
 * Scrollview that has a parallax background image
 */
public class ParallaxBackgroundScrollView extends NestedScrollView {

    /**
     * Device info from the Koin container; it is used only to choose the decode sample argument on
     * low-end devices.
     */
    private final DeviceInfo configManager = KoinJavaComponent.get(DeviceInfo.class);
    /**
     * Resource the bitmap was decoded from; set to -1 once a bitmap is supplied directly.
     */
    private int backgroundResId = 0;
    private int previewResId = 0;
    /**
     * The default gravity centres the crop horizontally and starts it at the top of the image.
     */
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    /**
     * Scales how much taller than one screen the scrolled band is. With 0.8 and content that
     * scrolls half a screen, the band is 1.4 screens tall.
     */
    private float scaleFactor = 0.8f;
    private float backgroundZoom = 1.0f;

    /**
     * Lower bound on the scroll distance used in the parallax maths; the default of -1 leaves the
     * measured distance in charge.
     */
    private float scrollMinHeight = -1.0f;
    private Bitmap backgroundBitmap = null;
    /**
     * viewportRect is the view's size placed at the origin. visibleRect is the same box moved down
     * by the scroll position, and the background is drawn there because the canvas scrolls with
     * the content.
     */
    private RectF viewportRect = new RectF();
    private RectF visibleRect = new RectF();
    /**
     * Reused on every draw; it holds the source crop in bitmap pixels.
     */
    private Rect clipRect = new Rect();
    private int scrollY;
    private int maxScroll;
    /**
     * The old bitmap, kept only while a cross-fade runs; it is cleared when its alpha reaches 0.
     */
    private Bitmap previousBitmap = null;
    private Paint fadePaint = null;
    private ValueAnimator fadeAnimator = null;
    private int fadeDuration = 1000;

    public ParallaxBackgroundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * Draws a bitmap in the viewport using the adequate parallax offsets;
     *
     * @param canvas  Canvas to be drawn on
     * @param bitmap  Bitmap to be drawn
     * @param bmpPant Paint to draw the bitmap
     */
    private void drawParallaxBitmap(Canvas canvas, Bitmap bitmap, Paint bmpPant) {
        // The crop starts as the whole bitmap and is then narrowed to a band with the viewport's
        // width and factor times its height.
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = bitmap.getWidth();
        clipRect.bottom = bitmap.getHeight();

        // scrollMinHeight can only raise the scroll distance. With its default of -1 and content
        // no taller than the view, maxScr ends up 0 or -1.
        int maxScr = Math.max(maxScroll, (int) scrollMinHeight);
        // Adjusting bitmap size to fit viewport
        float factor = 1 + (((maxScr + viewportRect.height()) / viewportRect.height()) - 1) * scaleFactor;
        // The factor above reduces to 1 + scaleFactor × maxScr / viewport height, for example 1 +
        // 0.8 × 500 / 1000 = 1.4. The crop must match the ratio width : factor × height, so a
        // wider bitmap loses width, a narrower one loses height, and an exact match keeps the
        // whole bitmap.
        float clippedRatio = clipRect.width() / (float) clipRect.height();
        float visibleRatio = visibleRect.width() / (visibleRect.height() * factor);
        if (clippedRatio > visibleRatio) // Clipped ratio is wider than visible
        {
            clipRect.right = (int) ((clipRect.bottom * visibleRect.width()) / (factor * visibleRect.height()));
        } else if (clippedRatio < visibleRatio) // Clipped ratio is narrower than visible
        {
            // Worked case: a 1000×3000 bitmap in a 500×1000 view with factor 1.4 gives ratios of
            // 0.33 and 0.36, so bottom becomes 1000 × 1400 / 500 = 2800.
            clipRect.bottom = (int) ((clipRect.right * (factor * visibleRect.height())) / visibleRect.width());
        }
        // Height of a one-screen window at the crop's width: 1000 × 1000 / 500 = 2000 in the
        // example, which leaves 800 rows for the window to travel.
        int clippedHeight = (int) (clipRect.right * visibleRect.height() / visibleRect.width());

        // Adjusting bitmap position to simulate parallax
        int ofsX = 0, ofsY = 0;

        // Calculating bitmap horizontal offset
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT: {
                ofsX = bitmap.getWidth() - clipRect.right;
                break;
            }
            case Gravity.CENTER_HORIZONTAL: {
                ofsX = bitmap.getWidth() / 2 - clipRect.right / 2;
                break;
            }
        }

        // Calculating bitmap vertical offset
        if (maxScr > 0) {
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP: {
                    ofsY = (scrollY * (clipRect.bottom - clippedHeight) / maxScr);
                    clipRect.bottom = clippedHeight;
                    break;
                }
                case Gravity.CENTER_VERTICAL: {
                    ofsY = (scrollY * (clipRect.bottom - clippedHeight) / maxScr) + (bitmap.getHeight() - clipRect.bottom) / 2;
                    clipRect.bottom = clippedHeight;
                    break;
                }
                case Gravity.BOTTOM: {
                    ofsY = (scrollY * (clipRect.bottom - clippedHeight) / maxScr) + ((bitmap.getHeight() - clipRect.bottom));
                    clipRect.bottom = clippedHeight;
                    break;
                }
            }
        }

        clipRect.offset(ofsX, ofsY);

        // Applying bitmap zoom
        if (backgroundZoom != 1.0f) {
            // Zoom shrinks the crop around its centre by dividing each side by the zoom. A zoom of
            // 2 turns a 1000×2000 window into 500×1000, so the image is drawn twice as large.
            int dW = (int) (clipRect.width() - (clipRect.width() / backgroundZoom));
            int dH = (int) (clipRect.height() - (clipRect.height() / backgroundZoom));
            clipRect.top += dH / 2;
            clipRect.bottom -= dH / 2;
            clipRect.left += dW / 2;
            clipRect.right -= dW / 2;
        }

        // Drawing clipped bitmap to viewport
        canvas.drawBitmap(bitmap, clipRect, visibleRect, bmpPant);
    }

    /**
     * Initialises this components members
     *
     * @param context    The view's context
     * @param attrs      The XML attributes
     * @param defStyle   The element's style
     * @param defResStyle The element's resource style
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        // Styled attributes are read only when attributes or a style can supply them. The indices
        // follow the order of the StyleableAttrIds array.
        if ((attrs != null) || (defStyle > 0) || (defResStyle > 0)) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.parallaxBackgroundScrollView, defStyle, defResStyle);

            backgroundResId = a.getResourceId(0, backgroundResId);
            previewResId = a.getResourceId(4, previewResId);
            scaleFactor = a.getFloat(5, scaleFactor);
            backgroundZoom = a.getFloat(6, backgroundZoom);
            scrollMinHeight = a.getDimension(3, scrollMinHeight);
            gravity = a.getInteger(1, gravity);
            fadeDuration = a.getInteger(2, fadeDuration);
            a.recycle();
        }

        // In the layout editor, the preview image replaces the background when one is set.
        if (isInEditMode() && (previewResId > 0)) {
            backgroundResId = previewResId;
        }

        if (backgroundResId > 0) {

            // Low-end devices pass 2 instead of 1 as the sample argument.
            boolean isLowerEndDevice = this.configManager.isLowEndDevice();

            backgroundBitmap = BitmapUtils.decodeSampledResource(context, backgroundResId, isLowerEndDevice ? 2 : 1, null);
        }

        // A ViewGroup skips onDraw unless this flag is cleared, so without this call no background
        // would appear.
        this.setWillNotDraw(false);
    }

    /**
     * Sets the background bitmap for the background
     *
     * @param backgroundResId Bitmap to be used as the background
     */
    public synchronized void setBackgroundBitmap(Bitmap backgroundResId, boolean animate) {
        // A null bitmap, or the bitmap already shown, is ignored.
        if ((backgroundResId == null) || (this.backgroundBitmap == backgroundResId)) {
            return;
        }

        // Marks that the background no longer comes from a resource, so getParallaxBackgroundResId
        // returns -1.
        this.backgroundResId = -1;

        if (animate) {
            // The paint and animator are created on the first animated swap and then reused, so
            // fadeDuration is read only at that point.
            if (fadePaint == null) {
                fadePaint = new Paint();
            }
            fadePaint.setAlpha(255);

            if (fadeAnimator == null) {
                fadeAnimator = new ValueAnimator();
                fadeAnimator.setFloatValues(1.0f, 0.0f);
                fadeAnimator.setDuration(fadeDuration);
                fadeAnimator.addUpdateListener(fadeListener);
            }

            // The outgoing bitmap becomes previousBitmap and is drawn over the new one. When there
            // was no outgoing bitmap, the new one simply appears.
            previousBitmap = backgroundBitmap;
            this.backgroundBitmap = backgroundResId;

            fadeAnimator.start();
        } else {
            this.backgroundBitmap = null;
            this.backgroundBitmap = backgroundResId;
            invalidate();
        }
    }

    /**
     * @return The resourceId for the parallax background
     */
    public int getParallaxBackgroundResId() {
        return backgroundResId;
    }

    /**
     * @return The minimum scroll height available for parallaxing
     */
    public float getScrollMinHeight() {
        return scrollMinHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundBitmap == null) {
            return;
        }

        // The new bitmap is drawn first with no paint, then the old one over it with the fading
        // alpha, which produces the cross-fade.
        drawParallaxBitmap(canvas, backgroundBitmap, null);

        if (previousBitmap != null) {
            drawParallaxBitmap(canvas, previousBitmap, fadePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Example: a 1000-tall view whose first child measures 2500 gets maxScroll 1500. A child
        // shorter than the view gives a negative value.
        viewportRect.set(0, 0, r - l, b - t);
        visibleRect.set(viewportRect);
        // Applying the current scroll keeps the drawing box on the visible window after a
        // relayout.
        visibleRect.offset(0, getScrollY());

        if (this.getChildCount() > 0) {
            maxScroll = this.getChildAt(0).getMeasuredHeight() - (b - t);
        } else {
            maxScroll = 0;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Keeps the drawing box and the parallax position in step with every scroll change.
        visibleRect.set(viewportRect);
        visibleRect.offset(0, t);
        this.scrollY = t;
    }

    public void setBackgroundZoom(float backgroundZoom) {
        // Only a positive zoom is accepted; the new value takes effect at the next draw.
        if (backgroundZoom <= 0) {
            throw new IllegalArgumentException("Zoom level must be higher or equal than zero.");
        }
        this.backgroundZoom = backgroundZoom;
    }

    public void setScrollMinHeight(float scrollMinHeight) {
        // Values below the measured scroll distance have no effect, because drawParallaxBitmap
        // uses the larger of the two.
        this.scrollMinHeight = scrollMinHeight;
    }

    protected ValueAnimator.AnimatorUpdateListener fadeListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value falls from 1 to 0 and the last frame reports exactly 0; at that
            // point the old bitmap is released and only the new one is drawn.
            float alpha = (Float) animation.getAnimatedValue();
            fadePaint.setAlpha((int) (255 * alpha));

            if (alpha == 0.0f) {
                previousBitmap = null;
            }
            invalidate();
        }
    };
}
