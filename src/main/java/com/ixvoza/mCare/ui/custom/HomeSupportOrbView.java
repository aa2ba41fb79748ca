/*
 * Draws an animated support orb that flies in from the right edge of the view, can later shrink
 * away, and opens support when its inner wrapper is tapped. The constructor inflates the orb
 * layout as a child, reads colour and sizes, and builds every animator once, so
 * startIntroAnimation and startExitAnimation only start the prebuilt intro and hide sets.
 * Listeners on those animators move two Circle2 anchors, scale the wrapper and set rotationAngle
 * and drawLegs, and onDraw reads these fields to draw a rotated leg path and the moving circles
 * with one shared paint. introState gates the public calls: the intro starts only from INVISIBLE,
 * the hide only from VISIBLE, and a hide requested while the intro runs is deferred until the
 * intro ends.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession.SessionStatus;
import com.ixvoza.mCare.ui.helpers.SupportHelper;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.geom.Circle2;

/**
 * startExitAnimation sets introState back to INVISIBLE as soon as the hide begins, so
 * startIntroAnimation may start a new intro while the hide set is still playing.
 */
@Deprecated
public class HomeSupportOrbView extends SnapConnectionView {

    /**
     * Written by the intro and hide listeners and by startExitAnimation; INVISIBLE is the only
     * state from which the intro can start.
     */
    private enum VisibilityState {
        INVISIBLE,
        RUNNING,
        VISIBLE
    }

    /**
     * Invoked with wrapperLayout as its argument, both on a direct tap and when the click
     * translation ends; while it is null, taps do nothing.
     */
    protected View.OnClickListener openSupportClickListener;

    protected LinearLayout wrapperLayout;
    protected LinearLayout container;

    /**
     * Both anchors are recreated on each intro start and stay null until then; onDraw touches them
     * only while circleAnimator runs, after its start listener has positioned them.
     */
    protected Circle2 primaryCircle;      // edge circle
    protected Circle2 secondaryCircle;    // edge circle
    protected ShrinkableTextView orbTextView;
    protected Paint paint;
    protected Path path2;
    /**
     * Orb radius in px, 30dp by default; it is the end radius of the flying circle and the scale
     * of the leg path.
     */
    protected float orbRadius;
    /**
     * 47dp in px by default; it is both the start radius of the circles and how far right of the
     * view's width their centres start, so each circle begins just touching the right edge from
     * outside.
     */
    protected float edgeOffset;

    protected ValueAnimator circleAnimator;
    protected ValueAnimator scaleUpAnimator;
    protected ValueAnimator scaleDownAnimator;
    protected ValueAnimator introRotateAnimator;
    protected ValueAnimator hideRotateAnimator;
    protected ValueAnimator hideScaleAnimator;
    protected ValueAnimator clickTranslateAnimator;

    protected Matrix rotationMatrix;
    protected AnimatorSet introSet;
    protected AnimatorSet hideSet;

    /**
     * Starts INVISIBLE so that the first startIntroAnimation call runs.
     */
    protected VisibilityState introState = VisibilityState.INVISIBLE;
    protected VisibilityState exitState;
    /**
     * Set when startExitAnimation is called during the intro; introEndListener clears it and then
     * starts the hide.
     */
    protected boolean pendingShow = false;

    /**
     * Read by onDraw; circleStartListener and scaleDownUpdateListener switch it off, while
     * rotationUpdateListener and both start methods switch it on.
     */
    protected boolean drawLegs = true;

    /**
     * Degrees by which onDraw rotates the leg path around the body centre; rotationUpdateListener
     * keeps it between -45 and 0.
     */
    protected float rotationAngle;

    // ----------------------------
    // Listeners
    // ----------------------------

    private Animator.AnimatorListener introEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            introState = VisibilityState.RUNNING;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // VISIBLE must be set before the deferred hide below, because startExitAnimation only
            // hides from VISIBLE and would otherwise set pendingShow again.
            introState = VisibilityState.VISIBLE;
            if (pendingShow) {
                pendingShow = false;
                startExitAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Ends the hide by taking the orb body out of layout; a GONE container also stops onDraw from
     * drawing the legs.
     */
    private Animator.AnimatorListener hideEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            exitState = VisibilityState.RUNNING;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            exitState = VisibilityState.INVISIBLE;
            container.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Moves primaryCircle linearly from its off-screen start to the orb's centre column and
     * shrinks it from edgeOffset to orbRadius, while secondaryCircle stays at the edge. Both ends
     * are recomputed every frame from getWidth and container.getX. Example: width 1080, edgeOffset
     * 141, orbRadius 90 and container x 900 give, at fraction 0.5, x = 1221 + (990 - 1221) * 0.5 =
     * 1105.5 and radius = 141 + (90 - 141) * 0.5 = 115.5.
     */
    protected ValueAnimator.AnimatorUpdateListener circleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator v) {
            final float interpolatedTime = v.getAnimatedFraction();
            final float startX = HomeSupportOrbView.this.getWidth() + edgeOffset;
            final float endX = container.getX() + orbRadius;
            final float startRadius = edgeOffset;
            final float endRadius = orbRadius;

            primaryCircle.x = startX + (endX - startX) * interpolatedTime;
            primaryCircle.radius = startRadius + (endRadius - startRadius) * interpolatedTime;

            HomeSupportOrbView.this.invalidate();
        }
    };

    /**
     * A direct tap forwards at once, without running the click translation.
     */
    protected OnClickListener wrapperClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (openSupportClickListener != null) {
                openSupportClickListener.onClick(HomeSupportOrbView.this.wrapperLayout);
            }
        }
    };

    /**
     * Shared by scaleUpAnimator and scaleDownAnimator; scales the wrapper on both axes by the
     * animated value, from 1 to 1.5 and back.
     */
    protected ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float v = (float) animation.getAnimatedValue();
            HomeSupportOrbView.this.wrapperLayout.setScaleX(v);
            HomeSupportOrbView.this.wrapperLayout.setScaleY(v);
            HomeSupportOrbView.this.invalidate();
        }
    };

    /**
     * Used by the hide: unlike scaleUpdateListener, it switches the legs off on every frame, so
     * they vanish while the wrapper shrinks to 0.
     */
    protected ValueAnimator.AnimatorUpdateListener scaleDownUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            drawLegs = false;
            final float v = (float) animation.getAnimatedValue();
            HomeSupportOrbView.this.wrapperLayout.setScaleX(v);
            HomeSupportOrbView.this.wrapperLayout.setScaleY(v);
            HomeSupportOrbView.this.invalidate();
        }
    };


    protected ValueAnimator.AnimatorUpdateListener rotationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float v = (float) animation.getAnimatedValue();
            drawLegs = true;
            final float a = -45f;
            // v runs from 0 to 1 in the intro and from 1 to 0 in the hide, so the legs swing from
            // -45 to 0 degrees on entry and back to -45 on exit; for example, v = 0.4 gives -45 *
            // 0.6 = -27 degrees.
            HomeSupportOrbView.this.rotationAngle = a * (1f - v);
            HomeSupportOrbView.this.invalidate();
        }
    };

    protected ValueAnimator.AnimatorUpdateListener translationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        // The field initialiser runs while HomeSupportOrbView is being constructed, after the
        // super constructor, so getContext() is already available; 150dp is the full upward
        // travel.
        protected float translationDistance = DimensionUtils.dpToPx(getContext(), 150);

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float interpolatedTime = animation.getAnimatedFraction();
            // getAnimatedFraction is the interpolated fraction, so if the interpolator leaves 0..1
            // the view moves below its start or past 150dp.
            final float translation = -translationDistance * interpolatedTime;
            HomeSupportOrbView.this.setTranslationY(translation);
            HomeSupportOrbView.this.invalidate();
        }
    };

    protected Animator.AnimatorListener clickEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        // Support opens only after the upward translation has finished.
        @Override
        public void onAnimationEnd(Animator animation) {
            // go to support
            if (openSupportClickListener != null) {
                openSupportClickListener.onClick(HomeSupportOrbView.this.wrapperLayout);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Anchor for one end of the connection passed to createConnection. getAnchorPoint reads the
     * field on every call, so it returns the circle that startIntroAnimation most recently
     * created, and the colour follows paint.
     */
    protected Attachable primaryCircleDrawer = new Attachable() {
        @Override
        public int getColor() {
            return HomeSupportOrbView.this.paint.getColor();
        }

        @Override
        public Circle2 getAnchorPoint() {
            return primaryCircle;
        }

        @Override
        public void attachTo(SnapConnectionView view, Connection connection, Attachable other) {

        }
    };

    /**
     * Second anchor, built the same way around secondaryCircle.
     */
    protected Attachable secondaryCircleDrawer = new Attachable() {
        @Override
        public int getColor() {
            return HomeSupportOrbView.this.paint.getColor();
        }

        @Override
        public Circle2 getAnchorPoint() {
            return secondaryCircle;
        }

        @Override
        public void attachTo(SnapConnectionView view, Connection connection, Attachable other) {

        }
    };

    protected Animator.AnimatorListener circleStartListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // Puts both circles just outside the right edge, level with the orb's centre line,
            // before the first frame, and hides the legs until the circle has arrived.
            primaryCircle.radius = edgeOffset;
            primaryCircle.x = HomeSupportOrbView.this.getWidth() + edgeOffset;
            primaryCircle.y = HomeSupportOrbView.this.container.getY() + orbRadius;

            secondaryCircle.radius = edgeOffset;
            secondaryCircle.x = HomeSupportOrbView.this.getWidth() + edgeOffset;
            secondaryCircle.y = HomeSupportOrbView.this.container.getY() + orbRadius;

            drawLegs = false;
        }

        // The orb body appears only once the circle reaches it, and onDraw draws the legs only
        // from this point on.
        @Override
        public void onAnimationEnd(Animator animation) {
            // unhide
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The only constructor shown is the XML one; every animator is ready when it returns.
     */
    public HomeSupportOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews(context, attrs);
    }

    // ----------------------------
    // LifeCycle
    // ----------------------------

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added explicitly; the container is later toggled
        // between GONE and VISIBLE to hide or show the orb body.
        container = (LinearLayout) inflater.inflate(R.layout.view_home_support_orb, this, false);
        this.addView(container);

        // views / components
        this.wrapperLayout = (LinearLayout) container.findViewById(R.id.view_support_wrapper_layout);
        this.wrapperLayout.setOnClickListener(wrapperClickListener);

        orbTextView = (ShrinkableTextView) container.findViewById(R.id.view_support_orb_text_view);
        // The same localized text is set again on every intro start.
        orbTextView.setText(StringUtils.getText("texts.inapp.screen.dashboard.assistance.support"));

        // attrs
        edgeOffset = DimensionUtils.dpToPx(context, 47f);
        // Defaults are 47dp and 30dp converted to px, plus white; XML attributes override them,
        // read by index from StyleableAttrIds.HomeSupportOrbView.
        orbRadius = DimensionUtils.dpToPx(context, 30f);
        int color = Color.WHITE;
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrIds.HomeSupportOrbView);
            color = styledAttributes.getColor(2, Color.WHITE);
            edgeOffset = styledAttributes.getDimension(1, edgeOffset);
            orbRadius = styledAttributes.getDimension(3, orbRadius);
            // The TypedArray must not be read after recycle.
            styledAttributes.recycle();
        }

        // background paint / path for the orb
        path2 = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(color);
        paint.setAntiAlias(true);

        // The intro never runs in the layout editor, so the preview shows the view with its legs
        // directly.
        if (isInEditMode()) {
            this.setVisibility(View.VISIBLE);
            drawLegs = true;
        }

        // animations
        initAnimators(context, attrs);

        // Reused for every frame's leg rotation. setWillNotDraw(false) below is required because a
        // ViewGroup skips onDraw by default, which would leave the legs and circles undrawn.
        rotationMatrix = new Matrix();

        // specify logics are executed in onDraw
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Legs are drawn only while the body is shown and no listener has switched them off.
        if (drawLegs && container.getVisibility() == View.VISIBLE) {
            final int bodyDiameter = container.getWidth();
            final int bodyHeight = container.getHeight();
            final float centerX = container.getX() + bodyDiameter / 2f;
            final float centerY = container.getY() + bodyHeight / 2f;

            path2.reset();
            // Control points lie at 140 and 160 degrees on a circle of radius orbRadius, and abs
            // places both below and to the right of the centre; with orbRadius 90, leg1 is about
            // (+57.9, +68.9) and leg2 about (+30.8, +84.6).
            float legX1 = (float) Math.abs(Math.sin(Math.toRadians(140)) * orbRadius) + centerX;
            float legY1 = (float) Math.abs(Math.cos(Math.toRadians(140)) * orbRadius) + centerY;

            float legX2 = (float) Math.abs(Math.sin(Math.toRadians(160)) * orbRadius) + centerX;
            float legY2 = (float) Math.abs(Math.cos(Math.toRadians(160)) * orbRadius) + centerY;

            // Closed shape: from (+r/4, +r/2) it curves through leg2 to the tip at (+r, +r), then
            // through leg1 back to (+r/1.5, +r/2); with r = 90 that is (22.5, 45), then (90, 90),
            // then (60, 45).
            path2.moveTo(centerX + orbRadius / 4f, centerY + orbRadius / 2f);
            path2.quadTo(legX2, legY2, centerX + orbRadius, centerY + orbRadius);
            path2.quadTo(legX1, legY1, centerX + orbRadius / 1.5f, centerY + orbRadius / 2f);
            path2.close();

            // manual rotation of path around center of the body
            rotationMatrix.setRotate(rotationAngle, centerX, centerY);
            // The rotation is applied to the path itself, about the container centre, so the
            // canvas matrix stays untouched for the circles drawn next.
            path2.transform(rotationMatrix);

            canvas.drawPath(path2, paint);
        }


        // if moving dot-circle is present, draw on top of everything
        if (circleAnimator.isRunning()) {
            // Circles are drawn only while circleAnimator runs; startIntroAnimation creates both
            // Circle2 objects before it starts the set.
            canvas.drawCircle(primaryCircle.x, primaryCircle.y, primaryCircle.radius, paint);
            canvas.drawCircle(secondaryCircle.x, secondaryCircle.y, secondaryCircle.radius, paint);
        }
    }

    // ----------------------------
    // Init + Utilities
    // ----------------------------

    private void initAnimators(Context context, AttributeSet attrs) {
        Resources r = this.getResources();
        // All durations are integer resources in milliseconds.
        int scaleDuration = r.getInteger(R.integer.tm_view_home_support_intro_circle_scale_ms);
        int circleTranslationDuration = r.getInteger(R.integer.tm_view_home_support_intro_circle_translation_ms);
        int legRotationDuration = r.getInteger(R.integer.tm_view_home_support_intro_leg_rotate_ms);
        int legRotationStartDuration = r.getInteger(R.integer.tm_view_home_support_rotate_start_offset_ms);

        LinearInterpolator linearInterpolator = new LinearInterpolator();

        // translation
        circleAnimator = new ValueAnimator();
        circleAnimator.setDuration(circleTranslationDuration);
        circleAnimator.setFloatValues(0, 1);
        circleAnimator.setInterpolator(linearInterpolator);
        circleAnimator.addListener(circleStartListener);
        circleAnimator.addUpdateListener(circleUpdateListener);

        // scaling
        scaleUpAnimator = new ValueAnimator();
        scaleUpAnimator.setDuration(scaleDuration);
        scaleUpAnimator.setFloatValues(1f, 1.5f);
        scaleUpAnimator.setInterpolator(linearInterpolator);
        scaleUpAnimator.addUpdateListener(scaleUpdateListener);

        scaleDownAnimator = new ValueAnimator();
        scaleDownAnimator.setDuration(scaleDuration);
        scaleDownAnimator.setFloatValues(1.5f, 1f);
        scaleDownAnimator.setInterpolator(linearInterpolator);
        scaleDownAnimator.addUpdateListener(scaleUpdateListener);

        // rotation (legs)
        introRotateAnimator = new ValueAnimator();
        introRotateAnimator.setDuration(legRotationDuration);
        introRotateAnimator.setFloatValues(0f, 1f);
        introRotateAnimator.setInterpolator(linearInterpolator);
        introRotateAnimator.addUpdateListener(rotationUpdateListener);

        // compose all the intro animations
        introSet = new AnimatorSet();
        // circleAnimator starts at time 0, and scaleUpAnimator waits circleTranslationDuration ms
        // so that it begins as the circle arrives. scaleDownAnimator and introRotateAnimator both
        // wait legRotationStartDuration ms, so they run together. introEndListener's end fires
        // after the last of them finishes.
        introSet.play(circleAnimator);
        introSet.play(scaleUpAnimator).after(circleTranslationDuration);
        introSet.play(scaleDownAnimator).after(legRotationStartDuration);
        introSet.play(introRotateAnimator).after(legRotationStartDuration);
        introSet.addListener(introEndListener);


        // hide orb rotation + scaling to half duration
        float hideRatio = 0.5f;
        hideRotateAnimator = new ValueAnimator();
        hideRotateAnimator.setDuration((long) (legRotationDuration * hideRatio));
        hideRotateAnimator.setFloatValues(1, 0f);
        hideRotateAnimator.setInterpolator(linearInterpolator);
        hideRotateAnimator.addUpdateListener(rotationUpdateListener);

        hideScaleAnimator = new ValueAnimator();
        hideScaleAnimator.setDuration((long) (scaleDuration * hideRatio));
        hideScaleAnimator.setFloatValues(1f, 0f);
        hideScaleAnimator.setInterpolator(linearInterpolator);
        hideScaleAnimator.addUpdateListener(scaleDownUpdateListener);

        // compose
        hideSet = new AnimatorSet();
        hideSet.play(hideRotateAnimator);
        // Sequential: the legs rotate back first, then the wrapper scales from 1 to 0.
        hideSet.play(hideScaleAnimator).after(hideRotateAnimator);
        hideSet.addListener(hideEndListener);

        // click and more
        Interpolator clickInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.anticipate_tension_2);
        int clickTranslationDuration = r.getInteger(R.integer.tm_view_home_support_clicked_translate_duration_ms);

        // The view moves up by 150dp with the loaded interpolator, and clickEndListener then opens
        // support.
        clickTranslateAnimator = new ValueAnimator();
        clickTranslateAnimator.setFloatValues(0f, 1f);
        clickTranslateAnimator.setDuration(clickTranslationDuration);
        clickTranslateAnimator.setInterpolator(clickInterpolator);
        clickTranslateAnimator.addUpdateListener(translationUpdateListener);
        clickTranslateAnimator.addListener(clickEndListener);
    }

    // ----------------------------
    // Exposed
    // ----------------------------

    public void startIntroAnimation() {
        // Does nothing unless the session is logged in and support is enabled.
        if (Session.getInstance().getLoginStatus() != SessionStatus.LOGGED_IN || !SupportHelper.isSupportEnabled()) {
            return;
        }

        // Replaces any text set earlier through setOrbText.
        orbTextView.setText(StringUtils.getText("texts.inapp.screen.dashboard.assistance.support"));

        if (introState == VisibilityState.INVISIBLE) {
            setVisibility(View.VISIBLE);
            drawLegs = true;

            // Only the flying circles are visible until circleStartListener's end handler shows
            // the body.
            container.setVisibility(View.GONE);

            // init circle configuration
            primaryCircle = new Circle2(0f, 0f, 0f);
            secondaryCircle = new Circle2(0f, 0f, 0f);

            float length = 2f;
            float angleInDegree = 94f;
            float waveness = 0.33f;
            // The two anchors and these fixed values are passed unchanged to createConnection
            // before the set starts.
            createConnection(primaryCircleDrawer, secondaryCircleDrawer, length, angleInDegree, waveness);

            introSet.start();
        }
    }

    public void startExitAnimation() {
        // Only the login status is checked here, not whether support is enabled.
        if (Session.getInstance().getLoginStatus() != SessionStatus.LOGGED_IN) {
            return;
        }

        // From VISIBLE, the state drops to INVISIBLE before hideSet starts, so the RUNNING check
        // below does not also fire.
        if (introState == VisibilityState.VISIBLE) {
            setVisibility(View.VISIBLE);
            drawLegs = true;

            introState = VisibilityState.INVISIBLE;
            hideSet.start();
        }


        // the intro is still running: hide once it ends
        if (introState == VisibilityState.RUNNING) {
            // introEndListener consumes this and calls the method again once the state is VISIBLE;
            // calls made in INVISIBLE do nothing.
            pendingShow = true;
        }
    }

    public void setOnOpenSupportClickListener(OnClickListener openSupportClickListener) {
        this.openSupportClickListener = openSupportClickListener;
    }

    /**
     * The next startIntroAnimation overwrites this with the localized support text.
     */
    public void setOrbText(String msg) {
       this.orbTextView.setText(msg);
    }

    public void setLoadingState(boolean isLoading) {

    }
}
