package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Drawing layer shown over a screenshot. Finished strokes and spray are committed into
 * overlayBitmap through drawCanvas, while the stroke in progress stays in path until the finger
 * lifts. Touches arrive in view coordinates and are mapped into bitmap coordinates before drawing.
 */
public class OverlayView extends View {
    private float lastX, lastY;
    private Path path;
    private Paint paint;
    private Canvas drawCanvas;
    Bitmap overlayBitmap;
    Rect dirtyRect;
    private OverlayLayout overlayLayout;
    private Paint sprayPaint = new Paint();
    private Bitmap sprayBitmap;
    private Bitmap screenshotBitmap;

    public OverlayView(Context context) {
        super(context);
        initialize(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    /**
     * Initialize the drawing
     *
     * @param context The context
     */
    private void initialize(Context context) {
        // 5x5 tile that is refilled with fresh grey noise before every spray stamp.
        sprayBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        path = new android.graphics.Path();
        paint = new android.graphics.Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
        dirtyRect = new Rect();
        resetDirtyRect();
        setDrawingCacheEnabled(false);
    }

    public Bitmap createScreenBitmap() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        if (overlayBitmap == null) {
            this.overlayBitmap = createScreenBitmap();
        } else {
            // Drawing needs a mutable ARGB_8888 bitmap, so strokes land in the copy and the
            // caller's bitmap is left as it was.
            this.overlayBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // hasOverlayBitmap() reports true only after this line has run.
        drawCanvas = new Canvas(this.overlayBitmap);
    }

    public boolean hasOverlayBitmap() {
        return drawCanvas != null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.save();

        if(isInEditMode()) return;

        if(overlayBitmap == null) return;

        // The bitmap is fitted to the view width first, or else to the view height, and centred on
        // the other axis. If it fits both ways it is drawn 1:1 at the origin. For a 1080x1920
        // bitmap in a 540x1200 view, the scale is 0.5 and the drawn height is 960, giving an
        // offset of (1200-960)/2 = 120.
        if(overlayBitmap.getWidth() > getWidth()) {
            canvas.translate(0, (getHeight() - getWidth()/(float)overlayBitmap.getWidth()*overlayBitmap.getHeight())/2f);
            canvas.scale((float)getWidth()/overlayBitmap.getWidth(), (float)getWidth()/overlayBitmap.getWidth());

        } else if(overlayBitmap.getHeight() > getHeight()) {
            canvas.translate((getWidth() - getHeight()/(float)overlayBitmap.getHeight()*overlayBitmap.getWidth())/2f, 0);
            canvas.scale((float)getHeight()/overlayBitmap.getHeight(), (float)getHeight()/overlayBitmap.getHeight());
        }
        // The clip is given in bitmap coordinates, so nothing draws outside the scaled screenshot
        // area.
        canvas.clipRect(new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight()), Region.Op.INTERSECT);
        // Layer order: screenshot at the bottom, then committed strokes, then the stroke still
        // being drawn on top.
        canvas.drawBitmap(screenshotBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Start a new path from the given x, y coordinates
     *
     * @param x The x coordinate to start the path
     * @param y The y coordinate to start the path
     */
    private void startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Measured in bitmap pixels, because the points are mapped before they reach the path methods.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Extend the current path to the given x, y coordinates
     *
     * @param x The x coordinate to which to extend the path
     * @param y The y coordinate to which to extend the path
     */
    private void extendPath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The last point is the control point and the midpoint is the end, which smooths the
            // curve. The drawn line lags half a segment behind the finger.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Finish the current path at the given x, y coordinates
     *
     * @param x The x coordinate to end the path
     * @param y The y coordinate to end the path
     */
    private void endPath(float x, float y) {
        // A tap leaves only a moveTo, so the path counts as empty and nothing is committed.
        if (Math.hypot(lastX - x, lastY - y) < TOUCH_TOLERANCE && path.isEmpty()) {
            return;
        }
        // Joins up to the last accepted point, closing the trailing half segment. The lift
        // position itself is not added.
        path.lineTo(lastX, lastY);
        // commit the path to our offscreen
        drawCanvas.drawPath(path, paint);
        // kill this so we don't double draw
        path.reset();
    }

    /**
     * On the view being touched in pen mode, the following actions are done depending on the type of touch event:
     * - DOWN:        start a new drawing path
     * - MOVE:        add to the current drawing path
     * - UP / CANCEL: finish the current drawing path
     * In any other mode, moving sprays a grey noise pattern along the movement.
     *
     * @param event A MotionEvent object to store touch data
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layout's handler sees every raw event, even when no overlay bitmap is set.
        overlayLayout.touchHandler.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // dirtyRect grows in view coordinates, before any mapping.
        dirtyRect.left = Math.min(dirtyRect.left, (int) x);
        dirtyRect.top = Math.min(dirtyRect.top, (int) y);
        dirtyRect.right = Math.max(dirtyRect.right, (int) x);
        dirtyRect.bottom = Math.max(dirtyRect.bottom, (int) y);

        if (overlayBitmap == null) return false;

        // Inverse of the transform in draw(). With the 1080x1920 bitmap in the 540x1200 view, view
        // y=600 becomes (600-120)*2 = 960.
        Matrix m = new Matrix();
        if (overlayBitmap.getWidth() > getWidth()) {
            m.preScale(overlayBitmap.getWidth() / (float) getWidth(), overlayBitmap.getWidth() / (float) getWidth());
            m.preTranslate(0, -(getHeight() - getWidth() / (float) overlayBitmap.getWidth() * overlayBitmap.getHeight()) / 2f);
        } else if (overlayBitmap.getHeight() > getHeight()) {
            m.preScale(overlayBitmap.getHeight() / (float) getHeight(), overlayBitmap.getHeight() / (float) getHeight());
            m.preTranslate(-(getWidth() - getHeight() / (float) overlayBitmap.getHeight() * overlayBitmap.getWidth()) / 2f, 0);
        }
        float[] point = new float[]{x, y};
        m.mapPoints(point);


        // Actions other than those listed are ignored but still consumed.
        if (overlayLayout.mode == OverlayLayout.DrawMode.PEN) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPath(point[0], point[1]);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendPath(point[0], point[1]);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    endPath(point[0], point[1]);
                    invalidate();
                    break;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Random r = new Random(System.currentTimeMillis());
                sprayPaint.setAntiAlias(false);
                // One stamp per 30 px of travel, and at least one. A 75 px move gives ceil(2.5) =
                // 3 stamps, at fractions 0, 1/3 and 2/3 from the current point back toward the
                // last point.
                float n = (int) Math.ceil(Math.max(1, (float) Math.hypot(lastX - point[0], lastY - point[1]) / 30));
                for (int i2 = 0; i2 < n; i2++) {
                    for (int x2 = 0; x2 < 5; x2++) {
                        for (int y2 = 0; y2 < 5; y2++) {
                            int c = 100 + r.nextInt(150);
                            sprayBitmap.setPixel(x2, y2, Color.rgb(c, c, c));
                        }
                    }
                    float fraction = i2 / n;
                    int xx = (int) (point[0] + fraction * (lastX - point[0]));
                    int yy = (int) (point[1] + fraction * (lastY - point[1]));
                    // A 60x60 square is centred on the stamp point. Anti-aliasing is off, so the
                    // stretched noise keeps hard edges.
                    drawCanvas.drawBitmap(sprayBitmap, new Rect(0, 0, sprayBitmap.getWidth() - 1, sprayBitmap.getHeight() - 1), new RectF(xx - 30, yy - 30, xx + 30, yy + 30), sprayPaint);
                }
                invalidate();
            }
            // Updated on every action in this mode, including DOWN, so the first MOVE measures
            // from the touch-down point.
            lastX = point[0];
            lastY = point[1];
        }
        return true;
    }

    /**
     * Inverted bounds, so the first touch's min/max sets the rectangle to that single point.
     */
    public void resetDirtyRect() {
        dirtyRect.left = Integer.MAX_VALUE;
        dirtyRect.top = Integer.MAX_VALUE;
        dirtyRect.right = Integer.MIN_VALUE;
        dirtyRect.bottom = Integer.MIN_VALUE;
    }

    public void clearOverlay() {
        resetDirtyRect();
        if (drawCanvas != null) {
            // CLEAR ignores the colour and wipes the bitmap to transparent.
            drawCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        }
        path.reset();
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setScreenshotBitmap(Bitmap screenshotBitmap) {
        this.screenshotBitmap = screenshotBitmap;
    }

    public boolean hasScreenshotBitmap() {
        return screenshotBitmap != null;
    }
}
