/*
 * Draws two animated white stroke segments of a logo outline, one animation step after another,
 * using the shared SplashParametersBuilder configuration. start() builds one SplashPathGenerator
 * per configured step and calls executeAnimation(), which runs an ObjectAnimator on the "phase"
 * property from 0 to 1. On each frame setPhase asks the current generator for the two subpaths,
 * and onDraw strokes them. When a step ends, index moves on and the next step runs; after the last
 * step the AnimationListener is told. onMeasure sizes the view from the generator's path bounds
 * plus the stroke width.
 */
package com.ixvoza.mCare.ui.splash;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixvoza.mCare.ui.splash.models.SplashAnimationStep;

import java.util.ArrayList;

public class SplashContainerView extends View {

    /**
     * Position in generators of the step now playing; it is only ever incremented, never reset.
     */
    int index = 0;
    private SplashPathGenerator generator;
    /**
     * The two subpaths from the latest setPhase call; it stays null until the animator delivers
     * its first frame.
     */
    private Path[] animationPath = null;
    private SplashParametersBuilder splashscreenParametersBuilder;
    /**
     * One generator per step, appended by start() in step order and read by executeAnimation
     * through index.
     */
    private ArrayList<SplashPathGenerator> generators = new ArrayList<>();
    private AnimationListener listener;

    private Paint paint;

    public SplashContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SplashContainerView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        splashscreenParametersBuilder = SplashParametersBuilder.getBuilder(context);
        // Builds a generator from step 0 so that onMeasure has path bounds before start() runs;
        // with no steps configured, the builder returns a default step.
        generator = new SplashPathGenerator(splashscreenParametersBuilder, splashscreenParametersBuilder.getAnimationsPercentage(0));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(splashscreenParametersBuilder.getStrokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    public void executeAnimation() {
        // Requires start() to have filled generators, otherwise get throws
        // IndexOutOfBoundsException.
        generator = generators.get(index);
        // The "phase" property name makes ObjectAnimator call setPhase(float) on every frame, with
        // values rising linearly from 0 to 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("executeAnimation", "Calling animation " + (index + 1));
                // Chains the steps: with 3 steps, the ends at index 0 and 1 start the next step,
                // and the end at index 2 notifies the listener; the log prints a 1-based step
                // number.
                if (index < splashscreenParametersBuilder.getAnimationNumber() - 1) {
                    index++;
                    executeAnimation();
                } else if (listener != null) {
                    listener.animationDidFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Duration is in milliseconds, from the step's duration in seconds; 0.5 becomes 500.
        animator.setDuration(splashscreenParametersBuilder.getAnimationsTime(index));
        animator.start();
    }

    public SplashParametersBuilder getSplashscreenParametersBuilder() {
        return splashscreenParametersBuilder;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index 0 is the first stroke and index 1 the second, both drawn with the same paint.
        canvas.drawPath(animationPath[0], paint);
        canvas.drawPath(animationPath[1], paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (generator != null) {
            Float[] size = generator.getSize();
            // Adds one stroke width per side; a 300 px path with a 6 px stroke measures 312.
            int w = Math.round(size[0] + 2 * paint.getStrokeWidth());
            // Adds one stroke width plus the pin logo fraction of the path height; a height of
            // 200, stroke 6 and fraction 0.1 give 226.
            int h = Math.round(size[1] + paint.getStrokeWidth() + splashscreenParametersBuilder.getModel().getOriginalPinLogoPercentage() * size[1]);

            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            // EXACTLY takes the parent's size, AT_MOST caps the desired size, and UNSPECIFIED
            // keeps the desired size.
            if (wSpecMode == MeasureSpec.EXACTLY) {
                w = wSpecSize;
            } else if (wSpecMode == MeasureSpec.AT_MOST) {
                w = Math.min(w, wSpecSize);
            }

            if (hSpecMode == MeasureSpec.EXACTLY) {
                h = hSpecSize;
            } else if (hSpecMode == MeasureSpec.AT_MOST) {
                h = Math.min(h, hSpecSize);
            }
            setMeasuredDimension(w, h);
        }
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setPhase(float phase) {
        // Uses whichever generator executeAnimation selected last, and replaces both subpaths
        // before requesting a redraw.
        animationPath = generator.generateSubpath(phase);
        invalidate();
    }

    public void start() {
        // Leaves generator pointing at the last step, but executeAnimation immediately reselects
        // the one at index.
        for (int i = 0; i < splashscreenParametersBuilder.getAnimationNumber(); i++) {
            SplashAnimationStep step = splashscreenParametersBuilder.getAnimationsPercentage(i);
            generator = new SplashPathGenerator(splashscreenParametersBuilder, step);
            generators.add(generator);
        }
        executeAnimation();
    }

    /**
     * Called once, after the final step's animator ends.
     */
    public interface AnimationListener {
        void animationDidFinish();
    }
}
