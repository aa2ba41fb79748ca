/*
 * Draws a round-capped stroke arc that animates without end as a loading spinner. init sets up the
 * paint and starts an AnimatorSet of six 1200 ms ValueAnimators, which write startAngle and
 * sweepAngle and invalidate. onDraw renders the arc from the difference between those two angles
 * inside a circle sized in onSizeChanged. The set restarts itself from its end listener, and
 * attaching or detaching the view toggles loopStopped and starts or cancels the set, so the loop
 * runs only while the view is attached.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.DimensionUtils;

public class CircularLoadingIndicatorView extends View
{

    protected int color;

    protected Paint paint;

    protected RectF arcBounds;

    protected float strokeWidth;

    protected float radius;

    protected float viewWidth;
    protected float viewHeight;

    protected float centerX;
    protected float centerY;

    protected float startAngle;
    protected float sweepAngle;

    /**
     * Kept so that attach and detach can start and cancel the same set that init created.
     */
    private AnimatorSet loopAnimator;
    /**
     * Checked in the end listener, and set true before cancel, so that a cancelled set does not
     * restart itself.
     */
    private boolean loopStopped;

    public CircularLoadingIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void startAnimation(final Context context, final AttributeSet attrs)
    {
        final DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);

        final ValueAnimator startAngleGrow = new ValueAnimator();
        startAngleGrow.setDuration(1200);
        startAngleGrow.setInterpolator(interpolator);
        startAngleGrow.setFloatValues(0f, 1f);
        startAngleGrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // sweepAngle is held at 0 while startAngle goes from 0 to 360, so the drawn sweep
                // is negative. For example, at 0.5 the start is 180 and the sweep is -180.
                sweepAngle = 0f;
                startAngle = (float) animator.getAnimatedValue() * 360f;
                invalidate();
            }
        });

        final ValueAnimator sweepAngleGrow = new ValueAnimator();
        sweepAngleGrow.setDuration(1200);
        sweepAngleGrow.setInterpolator(interpolator);
        sweepAngleGrow.setFloatValues(0f, 1f);
        sweepAngleGrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                sweepAngle = (float) animator.getAnimatedValue() * 360f;
                // startAngle is pinned at 360, so the drawn sweep, sweepAngle - 360, shrinks from
                // -360 toward 0.
                startAngle = 360f;
                invalidate();
            }
        });

        final ValueAnimator startAngleShrink = new ValueAnimator();
        startAngleShrink.setDuration(1200);
        startAngleShrink.setInterpolator(interpolator);
        startAngleShrink.setFloatValues(1f, 0f);
        startAngleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                startAngle = (float) animator.getAnimatedValue() * 360f;
                invalidate();
            }
        });

        final ValueAnimator sweepAngleShrink = new ValueAnimator();
        sweepAngleShrink.setDuration(1200);
        sweepAngleShrink.setInterpolator(interpolator);
        sweepAngleShrink.setFloatValues(1f, 0f);
        sweepAngleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                sweepAngle = (float) animator.getAnimatedValue() * 360f;
                invalidate();
            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        loopAnimator = animatorSet;

        // The start offsets are 0, 950, 1900, 2850, 3800 and 3880 ms, each for 1200 ms, so
        // neighbouring animators overlap and the last one ends at 5080 ms. Where they overlap,
        // whichever updates last in a frame sets the angles that get drawn.
        animatorSet.play(startAngleGrow);
        animatorSet.play(sweepAngleGrow).after(950);
        // Clones are used so the grow steps can run a second time in the same set, because adding
        // the same instance again would refer to the node it already has.
        animatorSet.play(startAngleGrow.clone()).after(1900);
        animatorSet.play(sweepAngleGrow.clone()).after(2850);
        animatorSet.play(startAngleShrink).after(3800);
        animatorSet.play(sweepAngleShrink).after(3880);
        // restart the whole sequence when it ends so the indicator loops
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // An AnimatorSet calls onAnimationEnd after cancel too, so the loop is only
                // restarted while it has not been stopped.
                if (!loopStopped) animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        animatorSet.start();
    }

    private void init(Context context, AttributeSet attrs)
    {
        color = Color.WHITE;
        strokeWidth = DimensionUtils.dpToPx(context, 4.5f);
        startAngle = 0f;
        sweepAngle = 0f;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularLoadingIndicatorView);
            color = a.getColor(0, color);
            a.recycle();
        }

        arcBounds = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        startAnimation(context, attrs);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The flag is cleared before starting, and isStarted keeps this from restarting a set that
        // is already running, such as the one started from the constructor.
        loopStopped = false;
        if (loopAnimator != null && !loopAnimator.isStarted()) loopAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The flag is set before cancel because the cancel also fires onAnimationEnd, which would
        // otherwise start the loop again.
        loopStopped = true;
        if (loopAnimator != null) loopAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // A sweep of less than 1 degree becomes 1 so that a round-capped dot stays visible. For
        // example, when both angles are 360 the sweep is 0 and is drawn as 1.
        float sweep = sweepAngle - startAngle;
        if (Math.abs(sweep) < 1f) sweep = 1f;
        canvas.drawArc(arcBounds, startAngle, sweep, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerX = w / 2f;
        centerY = h / 2f;
        // The full stroke width is subtracted even though only half the stroke reaches outward,
        // which keeps the arc inside the view. For example, w 100 and h 80 give a radius of 40 -
        // strokeWidth.
        radius = Math.min(w, h) / 2f - strokeWidth;
    }
}
