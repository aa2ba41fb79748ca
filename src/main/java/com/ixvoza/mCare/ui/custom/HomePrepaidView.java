/*
 * Shows two text lines, a button and a circular gauge inflated from a required layout, and
 * animates the gauge as a loading indicator. Turning on setLoadingState starts an AnimatorSet in
 * which the gauge grows from zero scale while its start position rotates endlessly. Turning it off
 * ends the loop, then shrinks the gauge and hides it. mIsLoadingStateActive is read by the scale
 * listeners to choose grow or shrink, and by onAttachedToWindow to restart the animation that
 * onDetachedFromWindow stopped.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.res.Styleable;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class HomePrepaidView extends FrameLayout {
    protected MCareTextView mTopTextView;
    protected MCareTextView mBottomTextView;
    protected ImageButton mPrepaidButton;
    protected CircularGaugeView mCircularGaugeView;
    /**
     * True while the loading indicator should show; it is set before the animators start so their
     * listeners read the new mode.
     */
    protected volatile boolean mIsLoadingStateActive;

    // animations
    private ValueAnimator mLoadingStateRotateAnimator;
    private ValueAnimator mLoadingStateScaleAnimator;
    private AnimatorSet mLoadingStateAnimator;

    public HomePrepaidView(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    public HomePrepaidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomePrepaidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomePrepaidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mIsLoadingStateActive = false;
        int layoutId = 0;

        if ((attrs != null) || (defStyleAttr > 0) || (defStyleRes > 0)) {
            // Only the attribute set and theme are consulted; defStyleAttr and defStyleRes are not
            // passed here, so a style given through them does not supply the layout.
            TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.HomePrepaidView);
            layoutId = attributes.getResourceId(1, 0);
            attributes.recycle();
        }

        // The layout resource is mandatory; creating the view without attributes leaves it at 0
        // and throws.
        if (layoutId == 0) {
            throw new IllegalArgumentException("layoutId must be a value different than 0.");
        }

        LayoutInflater.from(context).inflate(layoutId, this);

        // The layout must define these four ids, and the gauge must be a CircularGaugeView.
        mTopTextView = (MCareTextView) findViewById(R.id.view_home_prepaid_top_text);
        mBottomTextView = (MCareTextView) findViewById(R.id.view_home_prepaid_bottom_text);
        mPrepaidButton = (ImageButton) findViewById(R.id.view_home_prepaid_button);
        mCircularGaugeView = (CircularGaugeView) findViewById(R.id.view_home_prepaid_circle_gauge);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // The gauge stays hidden until a scale frame makes it visible; its current value is fixed
        // at 0.1 for the loading display.
        mCircularGaugeView.setVisibility(INVISIBLE);
        mCircularGaugeView.setCurrentValue(.1f);

        // The listener fields declared below are assigned by their initializers before this
        // constructor body runs, so they are non-null when initializeAnimations registers them.
        initializeAnimations(context, attrs, defStyleAttr, defStyleRes);
    }

    public void playIntroAnimation() {
        setVisibility(VISIBLE);
    }

    public void setLoadingState(boolean enabled) {
        // A repeated call with the same value is ignored, so a running animation is not restarted.
        if (mIsLoadingStateActive == enabled) {
            return;
        }

        mIsLoadingStateActive = enabled;
        // disables click during loading state
        mPrepaidButton.setEnabled(!enabled);

        // Cancelling first stops a shrink still in progress; infinite repeats are restored because
        // turning loading off sets them to 0.
        if (enabled) {
            mLoadingStateAnimator.cancel();
            mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mLoadingStateAnimator.start();
        } else {
            // With a repeat count of 0 the rotation stops looping; only the scale animator
            // restarts and, with the flag now false, shrinks the gauge from 1 to 0.
            mLoadingStateRotateAnimator.setRepeatCount(0);
            mLoadingStateScaleAnimator.cancel();
            mLoadingStateScaleAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loading animation that was stopped when the view left the window.
        if (mIsLoadingStateActive && !mLoadingStateRotateAnimator.isStarted()) {
            mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mLoadingStateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // All three are cancelled so nothing animates off-window, while mIsLoadingStateActive is
        // kept for onAttachedToWindow to resume. Cancelling the scale animator also runs its end
        // callback, which hides the gauge when loading is off.
        mLoadingStateAnimator.cancel();
        mLoadingStateRotateAnimator.cancel();
        mLoadingStateScaleAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Clicks reach this listener only while not loading, since setLoadingState disables the
     * button.
     */
    public void setOpenAddonsListener(OnClickListener onClickListener) {
        mPrepaidButton.setOnClickListener(onClickListener);
    }

    public void setTopText(String text) {
        mTopTextView.setText(text);
    }

    public void setBalanceText(String text) {
        mBottomTextView.setText(text);
    }

    private void initializeAnimations(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int animationsDuration = getResources().getInteger(R.integer.tm_default_non_interactive_transition_time_ms);
        DecelerateInterpolator sDecelerateInterpolator = new DecelerateInterpolator(2);
        Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.decelerate_factor_3);

        // rotation animator
        mLoadingStateRotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The duration and curve of one turn come from resources; repeats start as infinite and
        // setLoadingState adjusts them later.
        mLoadingStateRotateAnimator.setDuration(getResources().getInteger(R.integer.tm_view_home_loading_state_counters_rotation_duration_ms));
        mLoadingStateRotateAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_view_home_loading_state_counters_rotation_interpolator));
        mLoadingStateRotateAnimator.addUpdateListener(mOnLoadingStateRotateAnimatorUpdate);
        mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // A 300 ms grow or shrink step whose direction mOnLoadingStateScaleAnimatorUpdate chooses
        // on each frame from mIsLoadingStateActive.
        mLoadingStateScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mLoadingStateScaleAnimator.setDuration(300);
        mLoadingStateScaleAnimator.setInterpolator(interpolator);
        mLoadingStateScaleAnimator.addListener(mOnLoadingStateScaleAnimatorListener);
        mLoadingStateScaleAnimator.addUpdateListener(mOnLoadingStateScaleAnimatorUpdate);

        // group
        mLoadingStateAnimator = new AnimatorSet();
        // Separate play calls with no ordering start both animators together whenever the set
        // starts.
        mLoadingStateAnimator.play(mLoadingStateRotateAnimator);
        mLoadingStateAnimator.play(mLoadingStateScaleAnimator);
    }

    private ValueAnimator.AnimatorUpdateListener mOnLoadingStateRotateAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Maps the 0 to 1 fraction to a start angle of 0 to 359 degrees; 0.5 gives 179.5.
            mCircularGaugeView.setStartPosition(value * 359);
        }

    };

    private ValueAnimator.AnimatorUpdateListener mOnLoadingStateScaleAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (float) valueAnimator.getAnimatedValue();
            // Growing follows the fraction from 0 to 1; shrinking uses 1 - value, so at 0.25 the
            // gauge is at scale 0.75.
            if (mIsLoadingStateActive) {
                mCircularGaugeView.setScaleX(value);
                mCircularGaugeView.setScaleY(value);
            } else {
                mCircularGaugeView.setScaleX(1f - value);
                mCircularGaugeView.setScaleY(1f - value);
            }
            // Set on every frame so the gauge appears as soon as growth begins.
            mCircularGaugeView.setVisibility(VISIBLE);
        }
    };

    private Animator.AnimatorListener mOnLoadingStateScaleAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hides the gauge only after a shrink; a growth that ends with loading still active
            // leaves it visible and spinning.
            if (!mIsLoadingStateActive) {
                mCircularGaugeView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };
}
