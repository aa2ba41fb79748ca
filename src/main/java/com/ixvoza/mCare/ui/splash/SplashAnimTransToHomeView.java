/*
 * A FrameLayout that draws its children with a circular hole cut out of the centre, then paints a
 * white circle and a red logo path over them. initializeComponents must run first because it loads
 * sizes, durations and paints from the builder's model. startAnimation grows the white circle.
 * When that ends, it starts three animators: one widens the hole to the view's height, one shrinks
 * the logo while nudging it 10 dp up and left, and one then moves it to the configured corner.
 * Every animator writes shared fields and calls postInvalidate, and dispatchDraw reads those
 * fields each frame. The listener is told when the hole animation ends.
 */
package com.ixvoza.mCare.ui.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class SplashAnimTransToHomeView extends FrameLayout {
    /**
     * These size fields are static, so all instances share them. initializeComponents overwrites
     * them, and the animators change logoSizeInPercentage while running.
     */
    private static float logoSizeInPercentage;
    private static float logoIntermediumSizeInPercentage;
    private static float logoFinalSizeInDps;
    /**
     * Added to the top margin of the final logo position inside initializeComponents, so it must
     * be set before that call.
     */
    public int initialTopDp = 0;
    private static float pinLogoRadiusPercentage;
    private float finalWhiteCircleRadiusInPercentage;
    private float whiteCircleRadiusInPercentage;
    /**
     * Shared progress written by both logo animators. Their constructors read it as the start
     * value, and it is still 0 when startRevealingAnimation builds them.
     */
    private float zoomInLogoAnimationPercentage = 0;
    /**
     * Logo centre in dp. dispatchDraw multiplies it by density to get pixels.
     */
    private int[] logoActualPositionInDP = {0, 0};
    private int[] logoIntermediumPositionInDP = {0, 0};
    private int[] logoFinalPositionInDP = {0, 0};
    private long whiteCircleAnimationTime;
    private long moveToCornerAnimationTime;
    private long resizeInMiddleAnimationTime;
    private long timeToStartAnimation;
    private Paint paint;
    private Paint logoPaint;
    private Path logo;
    private SplashParametersBuilder steps;
    /**
     * Radius of the hole in dp. It is 0 until the reveal runs, so the children start fully
     * visible.
     */
    private float actualRadiusInDps = 0;
    private AnimationFinishListener listener = null;
 
    public SplashAnimTransToHomeView(Context context) {
        super(context);
    }

    public SplashAnimTransToHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are drawn with the clip set to the view rectangle minus the centre circle. The
     * canvas is then restored, so the white circle and logo drawn afterwards are not clipped by
     * the hole.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        float fScale = getResources().getDisplayMetrics().density;
        int saved = canvas.save();
        Path screen = new Path();
        screen.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Path middle = new Path();
        int centerX = (getWidth() / 2);
        int centerY = (getHeight() / 2);
        float radiusPX = actualRadiusInDps * fScale;
        middle.addCircle(centerX, centerY, radiusPX, Path.Direction.CW);
        canvas.clipPath(screen);
        canvas.clipPath(middle, Region.Op.DIFFERENCE);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
        if (logo != null) {
            Path copyLogo = new Path(logo);
            final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            RectF bounds = new RectF();
            copyLogo.computeBounds(bounds, true);
            float logoRatio = bounds.height() / bounds.width();
            // With a 1080 px width, logoSizeInPercentage 0.4 and pin 0.25: logoSize = 1080 × 0.5 /
            // 2 = 270 and the final size is 270 / 1.25 = 216. The white circle radius is 216 ×
            // whiteCircleRadiusInPercentage, so it grows from 43.2 at 0.2 to 216 at 1 and shrinks
            // as the logo shrinks.
            float logoSize = width * (logoSizeInPercentage * (pinLogoRadiusPercentage + 1)) / 2;
            float logoFinalSizeInPixels = logoSize / (pinLogoRadiusPercentage + 1);
            float whiteCircleRadius = logoFinalSizeInPixels * whiteCircleRadiusInPercentage;

            canvas.drawCircle(logoActualPositionInDP[0] * fScale, logoActualPositionInDP[1] * fScale, whiteCircleRadius, paint);
            Log.d("sd", "X center:" + (logoActualPositionInDP[0] * fScale)/fScale + " yCenter:" + (logoActualPositionInDP[1] * fScale) / fScale + " radius:" + (whiteCircleRadius) + "(" + whiteCircleRadius / fScale + ") white:" + whiteCircleRadiusInPercentage + " logoDP:" + logoSize / fScale);

            float xx = logoActualPositionInDP[0] * fScale;
            float yy = (logoActualPositionInDP[1] * fScale);

            float pinLogo = pinLogoRadiusPercentage;

            Matrix m = new Matrix();
            float sides = 180000f;
            m.setSkew(-sides, -sides);
            // Scales the path about the origin to logoSize wide and logoSize × ratio tall.
            m.setScale((logoSize) / bounds.width(), (logoSize * logoRatio) / bounds.height(), 0, 0);
            copyLogo.transform(m);
            // Puts the scaled path's origin so it is centred horizontally on the logo point.
            // Vertically, with the numbers above, the offset is yy − 216 + 67.5 − 1, which is yy −
            // 149.5 px.
            canvas.translate(xx - (logoSize) / 2f, yy - (logoSize) / (pinLogo + 1) + (pinLogo * logoSize) - 1);
            canvas.drawPath(copyLogo, logoPaint);
        }
    }

    /**
     * Start values: the white circle begins at half the logo size percentage and ends at 1. Model
     * durations are rounded to whole milliseconds for the animators.
     */
    public void initializeComponents(SplashParametersBuilder parameters) {
        steps = parameters;
        logoSizeInPercentage = parameters.getModel().getLogoSizeInPercentage();
        logoIntermediumSizeInPercentage = parameters.getModel().getLogoIntermediumSizeInPercentage();
        logoFinalSizeInDps = parameters.getModel().getLogoFinalSizeInDps();
        pinLogoRadiusPercentage = parameters.getModel().getOriginalPinLogoPercentage();
        // A fresh array each call, which undoes the half-size shift that LogoMoveAnimator adds at
        // start.
        logoFinalPositionInDP = new int[]{parameters.getModel().getLogoMarginLeftDp(), parameters.getModel().getLogoMarginTopDp() + initialTopDp};
        whiteCircleRadiusInPercentage = logoSizeInPercentage / 2;
        finalWhiteCircleRadiusInPercentage = 1;
        whiteCircleAnimationTime = Math.round(parameters.getModel().getWhiteCircleAnimationTime());
        moveToCornerAnimationTime = Math.round(parameters.getModel().getMoveToCornerAnimationTime());
        resizeInMiddleAnimationTime = Math.round(parameters.getModel().getResizeInMiddleAnimationTime());
        timeToStartAnimation = Math.round(parameters.getModel().getTimeToStartAnimation());
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        logoPaint = new Paint();
        logoPaint.setColor(Color.RED);
        logoPaint.setStrokeWidth(10);
        logoPaint.setStyle(Paint.Style.FILL);
        logoPaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Truncates toward zero: 1080 px at density 2.625 gives 411.4, which becomes 411 dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    public void setListener(AnimationFinishListener listener) {
        this.listener = listener;
    }
    
    /**
     * Only the first phase starts here; later phases chain from its end.
     */
    public void startAnimation() {
        startCenterAnimation();
    }

    public void startCenterAnimation() {
        logo = steps.getPath();
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The logo starts at the display's centre in dp, taken from display metrics rather than
        // from the view's own size.
        logoActualPositionInDP = new int[]{pxToDp(displayMetrics.widthPixels / 2), pxToDp(displayMetrics.heightPixels / 2)};
        // Linear animation of the white circle's radius factor from its initial value to 1. Each
        // frame requests a redraw.
        ValueAnimator whiteCircleAnimator = ValueAnimator.ofFloat(whiteCircleRadiusInPercentage, finalWhiteCircleRadiusInPercentage);
        whiteCircleAnimator.setDuration(whiteCircleAnimationTime);
        whiteCircleAnimator.setInterpolator(new LinearInterpolator());
        whiteCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                whiteCircleRadiusInPercentage = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        whiteCircleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                startRevealingAnimation();
            }
        });
       
        whiteCircleAnimator.start();
    }

    /**
     * The hole reveal and the logo shrink share the same start delay. The move waits for the
     * resize duration as well, so with a 200 ms delay and a 500 ms resize it begins at 700 ms,
     * just as the shrink ends.
     */
    public void startRevealingAnimation() {
        ValueAnimator revealAnimator = new RevealAnimator();
        ValueAnimator zoomOutLogoAnimation = new LogoResizeAnimator();
        ValueAnimator moveToCornerAnimation = new LogoMoveAnimator();
        revealAnimator.setStartDelay(timeToStartAnimation);
        zoomOutLogoAnimation.setStartDelay(timeToStartAnimation);
        moveToCornerAnimation.setStartDelay(zoomOutLogoAnimation.getDuration() + timeToStartAnimation);
        revealAnimator.start();
        zoomOutLogoAnimation.start();
        moveToCornerAnimation.start();
    }

    /**
     * Snapshots the current logo position and size when it starts, with a target 10 dp up and left
     * of that position. It then interpolates position and size percentage toward that target and
     * logoIntermediumSizeInPercentage. The null check in the update listener takes the same
     * snapshot if no start callback has set it yet.
     */
    class LogoResizeAnimator extends ValueAnimator {
        int[] logoInitialPositionInDP = null;
        float initialLogoPercentage;

        public LogoResizeAnimator() {
            setFloatValues(zoomInLogoAnimationPercentage, 1f);
            setDuration(resizeInMiddleAnimationTime);
            setInterpolator(new LinearInterpolator());
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (logoInitialPositionInDP == null) {
                        logoInitialPositionInDP = getOuter().logoActualPositionInDP.clone();
                        logoIntermediumPositionInDP = logoActualPositionInDP.clone();
                        logoIntermediumPositionInDP[0] -= 10;
                        logoIntermediumPositionInDP[1] -= 10;
                        initialLogoPercentage = logoSizeInPercentage;
                    }
                    zoomInLogoAnimationPercentage = (float) animation.getAnimatedValue();
                    float animationPercentage = zoomInLogoAnimationPercentage;
                    // At progress 0 this gives the snapshot position and at 1 the intermediate
                    // one, rounded to whole dp.
                    logoActualPositionInDP[0] = logoIntermediumPositionInDP[0] + Math.round((logoInitialPositionInDP[0] - logoIntermediumPositionInDP[0]) * (1f - animationPercentage));
                    logoActualPositionInDP[1] = logoIntermediumPositionInDP[1] + Math.round((logoInitialPositionInDP[1] - logoIntermediumPositionInDP[1]) * (1f - animationPercentage));
                    // Reduces to intermediate + (initial − intermediate) × (1 − p): with initial
                    // 0.4, intermediate 0.2 and p 0.5 the result is 0.3.
                    logoSizeInPercentage = logoIntermediumSizeInPercentage + (initialLogoPercentage - logoIntermediumSizeInPercentage - (initialLogoPercentage - logoIntermediumSizeInPercentage) * (animationPercentage));
                    postInvalidate();
                }
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    logoInitialPositionInDP = getOuter().logoActualPositionInDP.clone();
                    logoIntermediumPositionInDP = logoActualPositionInDP.clone();
                    logoIntermediumPositionInDP[0] -= 10;
                    logoIntermediumPositionInDP[1] -= 10;
                    initialLogoPercentage = logoSizeInPercentage;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
        }

        final SplashAnimTransToHomeView getOuter() {
            return SplashAnimTransToHomeView.this;
        }
    }

    /**
     * Snapshots the logo's position and size, then moves it to the configured final position and
     * shrinks it. Before moving it adds half the final logo size to both final coordinates, so the
     * target becomes the logo's centre. Each start adds this shift again until
     * initializeComponents rebuilds the array.
     */
    class LogoMoveAnimator extends ValueAnimator {
        int[] logoInitialPositionInDP = null;
        float initialLogoPercentage;

        public LogoMoveAnimator() {
            setFloatValues(zoomInLogoAnimationPercentage, 1f);
            setDuration(moveToCornerAnimationTime);
            setStartDelay(0);
            setInterpolator(new LinearInterpolator());
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (logoInitialPositionInDP == null) {
                        zoomInLogoAnimationPercentage = 0;
                        logoInitialPositionInDP = getOuter().logoActualPositionInDP.clone();
                        initialLogoPercentage = logoSizeInPercentage;
                        // The array holds ints, so the compound add truncates the float half-size.
                        logoFinalPositionInDP[0] += logoFinalSizeInDps / 2f;
                        logoFinalPositionInDP[1] += logoFinalSizeInDps / 2f;
                    }
                    zoomInLogoAnimationPercentage = (float) animation.getAnimatedValue();
                    float animationPercentage = zoomInLogoAnimationPercentage;
                    // Interpolates from the snapshot at progress 0 to the shifted final point at
                    // 1.
                    logoActualPositionInDP[0] = logoFinalPositionInDP[0] + Math.round((logoInitialPositionInDP[0] - getOuter().logoFinalPositionInDP[0]) * (1f - animationPercentage));
                    logoActualPositionInDP[1] = logoFinalPositionInDP[1] + Math.round((logoInitialPositionInDP[1] - getOuter().logoFinalPositionInDP[1]) * (1f - animationPercentage));
                    // Despite the variable name, this holds widthPixels, a pixel count.
                    int screenWidthDP = getContext().getResources().getDisplayMetrics().widthPixels;
                    float density = getResources().getDisplayMetrics().density;
                    float logoSizeInPixels = ((screenWidthDP / 2) * (initialLogoPercentage));
                    // The initial percentage cancels out, leaving logoFinalSizeInDps × density /
                    // (2 × (width / 2)) with integer halving. For 40 dp, density 2.625 and 1080 px
                    // this is 105 / 1080 ≈ 0.097.
                    float finalSizeInPixels = (logoFinalSizeInDps * density * initialLogoPercentage) / (logoSizeInPixels) / 2;
                    logoSizeInPercentage = finalSizeInPixels + (initialLogoPercentage - finalSizeInPixels - (initialLogoPercentage - finalSizeInPixels) * (animationPercentage));
                    postInvalidate();
                }
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    zoomInLogoAnimationPercentage = 0;
                    logoInitialPositionInDP = getOuter().logoActualPositionInDP.clone();
                    initialLogoPercentage = logoSizeInPercentage;
                    logoFinalPositionInDP[0] += logoFinalSizeInDps / 2f;
                    logoFinalPositionInDP[1] += logoFinalSizeInDps / 2f;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
        }

        final SplashAnimTransToHomeView getOuter() {
            return SplashAnimTransToHomeView.this;
        }
    }


    /**
     * Grows the hole radius from its current value to the view's height in dp over 1500 ms. The
     * height is read when the animator is built, so the view must already be laid out by then.
     */
    class RevealAnimator extends ValueAnimator {
        public RevealAnimator() {
            setFloatValues(actualRadiusInDps, pxToDp(getHeight()));
            setDuration(1500);
            setInterpolator(new LinearInterpolator());
            addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    actualRadiusInDps = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Finish is signalled when the hole reveal ends, whatever state the logo
                    // animators are in; with no listener set, nothing is called.
                    if (listener != null)
                        listener.animationDidFinish();
                }
            });
        }
    }

    public interface AnimationFinishListener {
        void animationDidFinish();
    }
}
