/*
 * Draws a bitmap behind a recycler-based scrolling list and shifts it more slowly than the list
 * content to give a parallax effect. init reads the attributes, decodes the starting bitmap and
 * installs a ParallaxLayoutManager. That manager's offset and range callbacks store the latest
 * values in scrollOffset2 and scrollRange and post a redraw. onDraw crops the bitmap from those
 * values and draws the crop over the view's bounds. setBackgroundBitmap replaces the image at
 * once, or cross-fades by drawing the old bitmap on top while its alpha animates down to 0.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.DeviceInfo;

import org.koin.java.KoinJavaComponent;

/**
 * XML Element to display content in a vertical scroll pane
 */
public class ParallaxRecyclerScrollView extends RecyclerScrollView {

    /**
     * Device info from Koin; it decides only the decode sample argument.
     */
    private final DeviceInfo configManager = KoinJavaComponent.get(DeviceInfo.class);
    /**
     * Set to -1 once a bitmap is passed in directly.
     */
    private int backgroundResId = 0;
    private int previewResId = 0;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    /**
     * Controls how much taller than one screen the scrolled band is; see setBackgroundScaleFactor.
     */
    private float scaleFactor = 0.8f;
    private float backgroundZoom = 1.0f;

    /**
     * Lower bound on the scroll distance in the parallax maths; -1 lets the reported range decide.
     */
    private float scrollMinHeight = -1.0f;
    private Bitmap backgroundBitmap = null;
    private RectF viewportRect = new RectF();
    /**
     * visibleRect always equals the view's bounds; the scroll position enters the maths only
     * through scrollOffset2.
     */
    private RectF visibleRect = new RectF();
    private Rect clipRect = new Rect();
    /**
     * Last offset returned by ParallaxLayoutManager.computeVerticalScrollOffset; it changes only
     * when that method runs.
     */
    private int scrollOffset2;
    /**
     * Last range stored by onLayout or by the layout manager's range callback; it is 0 when there
     * are no children.
     */
    private int scrollRange;
    /**
     * Earlier bitmap, shown only during a cross-fade.
     */
    private Bitmap previousBitmap = null;
    private Paint fadePaint = null;
    private ValueAnimator fadeAnimator = null;
    private int fadeDuration = 1000;

    public ParallaxRecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * Draws a bitmap in the viewport using the adequate parallax offsets.
     *
     * @param canvas  Canvas to be drawn on.
     * @param bitmap  Bitmap to be drawn.
     * @param bmpPant Paint to draw the bitmap.
     */
    private void drawParallaxBitmap(Canvas canvas, Bitmap bitmap, Paint bmpPant) {
        // Copying bitmap to clip rect
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = bitmap.getWidth();
        clipRect.bottom = bitmap.getHeight();

        // maxScr is the larger of the reported range and scrollMinHeight. The factor then works
        // out to 1 + scaleFactor × maxScr / viewport height, so a range of 2000 in a 1000-tall
        // view with a scale factor of 0.8 gives 2.6.
        int maxScr = Math.max(scrollRange, (int) scrollMinHeight);
        // Adjusting bitmap size to fit viewport
        float factor = 1 + (((maxScr + viewportRect.height()) / viewportRect.height()) - 1) * scaleFactor;
        // The crop takes the ratio width : factor × height. A bitmap wider than that loses width,
        // and a narrower one loses height.
        float clippedRatio = clipRect.width() / (float) clipRect.height();
        float visibleRatio = visibleRect.width() / (visibleRect.height() * factor);
        if (clippedRatio > visibleRatio) // Clipped ratio is wider than visible
        {
            // Example: a 1000×4000 bitmap in a 500×1000 view with factor 2.6 has ratios 0.25 and
            // 0.19, so right becomes 4000 × 500 / 2600 = 769 and the band keeps all 4000 rows.
            clipRect.right = (int) ((clipRect.bottom * visibleRect.width()) / (factor * visibleRect.height()));
        } else if (clippedRatio < visibleRatio) // Clipped ratio is narrower than visible
        {
            clipRect.bottom = (int) ((clipRect.right * (factor * visibleRect.height())) / visibleRect.width());
        }
        // One-screen window at the crop width: 769 × 1000 / 500 = 1538 in the example, so the
        // window can travel 4000 − 1538 = 2462 rows.
        int clippedHeight = (int) (clipRect.right * visibleRect.height() / visibleRect.width());

        // Adjusting bitmap position to simulate parallax
        int ofsX = 0, ofsY = 0;

        // Calculating bitmap horizontal offset
        switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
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
        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: {
                if (maxScr > 0) {
                    ofsY = (scrollOffset2 * (clipRect.bottom - clippedHeight) / maxScr);
                }
                clipRect.bottom = clippedHeight;
                break;
            }
            case Gravity.CENTER_VERTICAL: {
                if (maxScr > 0) {
                    ofsY = (scrollOffset2 * (clipRect.bottom - clippedHeight) / maxScr);
                }
                // Adds half of the rows the band cut off the bitmap; this is zero in the example,
                // because the band there is the bitmap's full height.
                ofsY += (bitmap.getHeight() - clipRect.bottom) / 2;
                clipRect.bottom = clippedHeight;
                break;
            }
            case Gravity.BOTTOM: {
                if (maxScr > 0) {
                    ofsY = (scrollOffset2 * (clipRect.bottom - clippedHeight) / maxScr);
                }
                // Moves the band down by all of the rows cut off the bitmap, which anchors it to
                // the bottom of the image.
                ofsY += (bitmap.getHeight() - clipRect.bottom);
                clipRect.bottom = clippedHeight;
                break;
            }
        }
        clipRect.offset(ofsX, ofsY);

        // Applying bitmap zoom
        if (backgroundZoom != 1.0f) {
            // Zoom divides each side of the crop and keeps its centre: zoom 1.5 turns the 769×1538
            // window into 513×1026.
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
     * Initialises this components members.
     *
     * @param context    The view's context.
     * @param attrs      The XML attributes.
     * @param defStyle   The element's style.
     * @param defResStyle The element's resource style.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        // Attributes are read by index from the StyleableAttrIds array, and only when attributes
        // or a style are given.
        if ((attrs != null) || (defStyle > 0) || (defResStyle > 0)) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.parallaxRecyclerScrollView, defStyle, defResStyle);

            backgroundResId = a.getResourceId(0, backgroundResId);
            previewResId = a.getResourceId(4, previewResId);
            scaleFactor = a.getFloat(5, scaleFactor);
            backgroundZoom = a.getFloat(6, backgroundZoom);
            scrollMinHeight = a.getDimension(3, scrollMinHeight);
            gravity = a.getInteger(1, gravity);
            fadeDuration = a.getInteger(2, fadeDuration);
            a.recycle();
        }

        // The layout-editor preview image takes the place of the background.
        if (isInEditMode() && (previewResId > 0)) {
            backgroundResId = previewResId;
        }

        if (backgroundResId > 0) {

            boolean isLowerAndroidDevice = this.configManager.isLowEndDevice();

            // Low-end devices pass 2 rather than 1 as the sample argument.
            backgroundBitmap = BitmapUtils.decodeSampledResource(context, backgroundResId, isLowerAndroidDevice ? 2 : 1, null);
        }

        // Initializing LayoutManager
        ParallaxLayoutManager llm = new ParallaxLayoutManager(context, attrs, defStyle, defResStyle);

        // The layout manager receives the same attributes and is forced to a vertical,
        // non-reversed layout, because only vertical scroll values feed the parallax.
        llm.setOrientation(RecyclerView.VERTICAL);
        llm.setReverseLayout(false);

        // Clears any current manager first, then installs this one so that its scroll callbacks
        // feed the background.
        this.setLayoutManager(null);
        this.setLayoutManager(llm);
        // A ViewGroup skips onDraw unless this flag is cleared.
        this.setWillNotDraw(false);
    }

    /**
     * Sets the scale factor for the background image. Default value: 0.8f
     *
     * @param scaleFactor New scale factor to be applied
     * @throws IllegalArgumentException When {@code scaleFactor} is less or equal to zero
     */
    public void setBackgroundScaleFactor(float scaleFactor) {
        // Only positive factors are accepted. A larger factor makes the scrolled band taller
        // compared with one screen.
        if (scaleFactor <= 0) {
            throw new IllegalArgumentException("Scale factor must be higher or equal than zero.");
        }
        this.scaleFactor = scaleFactor;
    }

    /**
     * Sets the background bitmap for the background
     *
     * @param backgroundResId Bitmap to be used as the background
     */
    public synchronized void setBackgroundBitmap(@NonNull Bitmap backgroundResId, boolean animate) {
        // Passing the bitmap already shown does nothing.
        if (this.backgroundBitmap == backgroundResId) {
            return;
        }

        // Records that the background no longer comes from a resource.
        this.backgroundResId = -1;

        if (animate) {
            // The paint and animator are made on the first animated swap and then reused, so
            // fadeDuration applies only from that point.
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

            // The outgoing bitmap is kept and drawn over the new one until the fade ends.
            previousBitmap = backgroundBitmap;
            this.backgroundBitmap = backgroundResId;

            fadeAnimator.start();
        } else {
            this.backgroundBitmap = null;
            // Invalidates so the new bitmap shows on the next frame.
            this.backgroundBitmap = backgroundResId;
            // postInvalidate queues the redraw and, unlike invalidate, may be called from threads
            // other than the UI thread.
            postInvalidate();
        }
    }

    /**
     * @return the setting for the minimum scroll height
     */
    public float getScrollMinHeight() {
        return scrollMinHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (backgroundBitmap == null) {
            return;
        }

        // The new bitmap is drawn opaque, and the old one over it with the fading alpha.
        drawParallaxBitmap(canvas, backgroundBitmap, null);

        if (previousBitmap != null) {
            drawParallaxBitmap(canvas, previousBitmap, fadePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The view's size becomes the drawing box. No scroll offset is applied, because the scroll
        // position comes from scrollOffset2.
        viewportRect.set(0, 0, r - l, b - t);
        visibleRect.set(viewportRect);

        if (this.getChildCount() > 0) {
            // The range is refreshed only when there are children. Without them the slide is off
            // unless scrollMinHeight is positive.
            scrollRange = computeVerticalScrollRange();
        } else {
            scrollRange = 0;
        }
    }

    public void setBackgroundZoom(float backgroundZoom) {
        // Zoom must be positive; the new value applies at the next draw.
        if (backgroundZoom <= 0) {
            throw new IllegalArgumentException("Zoom level must be higher or equal than zero.");
        }
        this.backgroundZoom = backgroundZoom;
    }

    public void setScrollMinHeight(float scrollMinHeight) {
        // Only raises the scroll distance; values below the reported range have no effect.
        this.scrollMinHeight = scrollMinHeight;
    }

    ValueAnimator.AnimatorUpdateListener fadeListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            // Maps the animated value, which falls from 1 to 0, onto alpha 255 to 0. The final
            // frame reports 0, which drops the old bitmap.
            fadePaint.setAlpha((int) (255 * alpha));

            if (alpha == 0.0f) {
                previousBitmap = null;
            }
            invalidate();
        }
    };

    /**
     * Custom Layout Manager
     */
    protected class ParallaxLayoutManager extends RecyclerScrollView.LayoutManager {

        public ParallaxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public int computeVerticalScrollOffset(RecyclerView.State state) {
            // The base value is returned unchanged; a copy is kept only for the background.
            int scrollOffset = super.computeVerticalScrollOffset(state);
            scrollOffset2 = scrollOffset;
            return scrollOffset;
        }

        @Override
        public int computeVerticalScrollRange(RecyclerView.State state) {
            int scrollRange = super.computeVerticalScrollRange(state);
            // getChildCount here counts the manager's attached children; when there are none, the
            // stored range is 0. A redraw is then posted so the background follows the new values.
            if (getChildCount() > 0) {
                ParallaxRecyclerScrollView.this.scrollRange = scrollRange;
            } else {
                ParallaxRecyclerScrollView.this.scrollRange = 0;
            }
            ParallaxRecyclerScrollView.this.postInvalidate();
            return scrollRange;
        }
    }
}
