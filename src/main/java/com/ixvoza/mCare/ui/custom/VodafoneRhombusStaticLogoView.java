/*
 * Draws a static logo on top of its children: a white filled circle and a red path scaled and
 * offset relative to that circle. init converts size and margins from dp to pixels using the
 * splash parameters, and takes the path and the pin percentage from the same builder. dispatchDraw
 * then scales a copy of the path on each draw and paints it after the children. onLayout keeps a
 * rectangle with the view's bounds from its last changed layout.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvoza.mCare.ui.splash.SplashParametersBuilder;

public class VodafoneRhombusStaticLogoView extends FrameLayout {
    /**
     * Pixel values derived from dp in init; they are zero until then.
     */
    float logoSize = 0;
    float logoMarginLeft = 0;
    float logoMarginTop = 0;
    private Rect bounds;
    private float pinLogoPercentage;
    private Path logoPath;
    private Paint whitePaint;
    private Paint redPaint;

    public VodafoneRhombusStaticLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Renders the view into an offscreen hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        float density = getResources().getDisplayMetrics().density;
        // Each dp value is multiplied by screen density; for example, 48 dp at density 2.0 gives
        // 96 px.
        logoSize = SplashParametersBuilder.getBuilder(context).getModel().getLogoFinalSizeInDps() * density;
        logoMarginLeft = SplashParametersBuilder.getBuilder(context).getModel().getLogoMarginLeftDp() * density;
        logoMarginTop = SplashParametersBuilder.getBuilder(context).getModel().getLogoMarginTopDp() * density;
        pinLogoPercentage = SplashParametersBuilder.getBuilder(context).getModel().getOriginalPinLogoPercentage();

        // Set up the circle paint
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(10f);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        // Set up the logo paint
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(10f);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);

        logoPath = SplashParametersBuilder.getBuilder(context).getPath();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the circle and the logo over any child views.
        super.dispatchDraw(canvas);

        if (null != logoPath) {
            // The copy is the one transformed, so the shared logoPath keeps its original
            // coordinates across redraws.
            Path p2 = new Path(logoPath);//scaled path

            RectF bounds = new RectF();
            logoPath.computeBounds(bounds, true);

            float circleRadius = logoSize / 2;

            // scaleFact sets the path's width and scaleFact2 keeps its aspect ratio. For example,
            // logoSize 100 and pinLogoPercentage 0.2 give a radius of 50 and a width of 60, and a
            // 30 by 45 path gets a height of 90, so both matrix factors below equal 2.
            float scaleFact = circleRadius * (1.0f + pinLogoPercentage);
            float scaleFact2 = scaleFact * (bounds.height() / bounds.width());

            // draw circle
            canvas.drawCircle(logoMarginLeft + circleRadius, logoMarginTop + circleRadius, circleRadius, whitePaint);

            float dps = getResources().getDisplayMetrics().density;
            Log.d("sd", "X center:" + ((logoMarginLeft + circleRadius) / dps) + " yCenter:" + ((logoMarginTop + circleRadius) / dps) + " radius:" + circleRadius + "(" + circleRadius / dps + ") logoDP:" + scaleFact / dps);

            Matrix mm1 = new Matrix();
            mm1.setScale(scaleFact / bounds.width(), scaleFact2 / bounds.height());
            p2.transform(mm1);

            canvas.save();
            // With the same numbers, the path is shifted right of the left margin by 30 - 10 = 20
            // px and below the top margin by 10 px, less the 1px offset.
            canvas.translate(logoMarginLeft + scaleFact / 2 - pinLogoPercentage * circleRadius, logoMarginTop + pinLogoPercentage * circleRadius - 1/*1px offset*/);

            canvas.drawPath(p2, redPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rectangle is allocated once and reused on later layout changes.
        if (changed) {
            if (null == bounds) {
                bounds = new Rect(left, top, right, bottom);
            } else {
                bounds.set(left, top, right, bottom);
            }
        }
    }
}
