package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsEvent;
import com.ixvoza.mCare.analytics.AnalyticsEventBuilder;
import com.ixvoza.mCare.analytics.AnalyticsParams;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.cache.image.ImageCache;
import com.ixvoza.mCare.model.CachedBitmap;
import com.ixvoza.mCare.model.CounterData;
import com.ixvoza.mCare.model.CounterTextItem;
import com.ixvoza.mCare.navigation.Destination;
import com.ixvoza.mCare.navigation.NavigationManager;
import com.ixvoza.mCare.ui.base.BaseActivity;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.image.ImageLoader;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.DataVolumeFormatter;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ViewUtils;
import com.ixvoza.mCare.utils.geometry.BoundingCircle;
import com.ixvoza.mCare.utils.geometry.OrbPosition;
import com.ixvoza.mCare.utils.geometry.Vector2D;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.utils.logging.AppLogger.LogCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Custom layout for the home counters view.
 * <p>
 * This class holds logic for handling the orbs animations.
 */
public class HomeCountersView extends MetaballView {
    /**
     * <p>
     * Resource Id for the last element of the counter view, which is used to open the products and services screen.
     * </p>
     */
    private static final int COUNTERS_ORB_MORE_ELEMENT_RES_ID = R.drawable.btn_circ_orb_three_dots_white;

    /**
     * <p>
     * Number of counter elements which are supported by the counters view.
     * </p>
     */
    private static final int COUNTERS_ORB_MAX_ELEMENTS = 3;

    /**
     * <p>
     * Applied percentage to the magnitude vector of the orb position vector to counter
     * elements. Range is <code>(0.0-1.0]</code>, being <code>1.0</code> the position located in orbit radius & <code>0</code>
     * if located in center.
     * </p>
     */
    private static final float COUNTERS_ORB_MAGNITUDE_PERCENTAGE = 0.375f;

    /**
     * <p>
     * The angle, relative to the center of the orbit, of the first counter element.
     * </p>
     */
    private static final int COUNTERS_ORB_ANGLE_FIRST_ELEMENT_DEG = 165;

    /**
     * <p>
     * The angle offset between consecutive counter elements, relative to the center of the orbit.
     * </p>
     */
    private static final int COUNTERS_ORB_ANGLE_NEXT_ELEMENTS_OFFSET_DEG = 32;

    /**
     * <p>
     * Applied percentage to the magnitude vector of the add-on orb position vector.
     * Range is <code>(0.0-1.0]</code>, being <code>1.0</code> the position located in orbit radius & <code>0</code>
     * if located in center.
     * </p>
     */
    private static final float ADDON_ORB_ATTACHED_MAGNITUDE_PERCENTAGE = 0.87f;

    /**
     * <p>
     * The gauge fill value during loading state.
     * </p>
     */
    public static final float LOADING_STATE_GAUGE_PERCENTAGE = 0.1f;

    /**
     * <p>
     * The text alpha value, for loading state.
     * </p>
     */
    public static final float LOADING_STATE_TEXT_ALPHA = 0.5f;

    /**
     * <p>
     * The maximum white color alpha for the introduction animation orbs stroke color.
     * </p>
     */
    private static final int INTRO_STATE_OBR_STROKE_MAX_ALPHA = 180;

    /**
     * <p>
     * The maximum white color alpha for the introduction animation orbs fill color.
     * </p>
     */
    private static final int INTRO_STATE_OBR_FILL_MAX_ALPHA = 94;

    /**
     * <p>
     * The orb stroke/fill color for the intro animation.
     * </p>
     */
    private static final int INTRO_STATE_OBR_COLOR = 0xFFFFFFFF;

    /**
     * <p>
     * The width in Density-independent pixels of the stroke for the intro animation orbs.
     * </p>
     */
    private static final float INTRO_STATE_OBR_STROKE_WIDTH_DP = 6;

    /**
     * <p>
     * The Activity that contains this view.
     * </p>
     */
    private BaseActivity mActivity;

    /**
     * <p>
     * Contains information about the counters.
     * </p>
     */
    protected List<CounterInfo> mCountersInfo;

    /**
     * <p>
     * The index of the currently active counter.
     * </p>
     */
    protected int mCurrentCounterIndex;

    /**
     * <p>
     * The circular gauge view of the home counters
     */
    protected CircularGaugeView mGaugeView;

    /**
     * <p>
     * The linear layout which holds the three text elements for the home counters gauge view
     */
    protected LinearLayout mGaugeTextLayout;

    /**
     * <p>
     * The top text view for the home counters gauge view
     */
    protected MCareTextView mGaugeTopTextView;

    /**
     * <p>
     * The center text view for the home counters gauge view
     */
    protected MCareTextView mGaugeCenterTextView;

    /**
     * <p>
     * The bottom text view for the home counters gauge view
     */
    protected MCareTextView mGaugeBottomTextView;

    /**
     * <p>
     * Holds the volatile value indicating if the view is in loading state, presenting a
     * rotation animation in the gauge view.
     * </p>
     */
    protected volatile boolean mIsLoadingStateActive;

    /**
     * <p>
     * Whether the view currently holds an add-on button active and bound to the gauge view.
     */
    protected volatile boolean mIsAddonButtonActive;

    /**
     * Whether the view currently holds an locked button
     */
    private boolean isLockedButtonActive = false;

    /**
     * <p>
     * Holds the add-on orb initial position in pixels referenced to the view. The availability of
     * this coordinates depends on whether the view has already been measured.
     * </p>
     */
    protected OrbPosition mAddonInitialPositionPx;

    /**
     * <p>
     * Holds the add-on orb final position in pixels referenced to the view. The availability of
     * this coordinates depends on whether the view has already been measured.
     * </p>
     */
    protected OrbPosition mAddonFinalPositionPx;

    /**
     * <p>
     * A circular clip path matching the inside of the gauge view, so that the add-on button is not drawn over it.
     * </p>
     */
    protected Path mAddonOrbClipPath;

    /**
     * <p>
     * The button that serves has add-on button.
     * </p>
     */
    protected ImageButton mAddonOrbButton;

    /**
     * <p>
     * The button that opens the products and services screen to display more counters
     * </p>
     */
    protected MCareButton mMoreCountersButton;

    /**
     * <p>
     * Whether the more counters button is shown
     * </p>
     */
    protected boolean mHasMoreCountersButton;

    /**
     * <p>
     * The height in pixels of this view
     * </p>
     */
    protected float mHeight;

    /**
     * <p>
     * The width in pixels of this view
     * </p>
     */
    protected float mWidth;

    /**
     * <p>
     * The diameter in pixels of this view
     * </p>
     */
    protected float mDiameter;

    /**
     * <p>
     * Holds the value indicating whether the view is currently playing the introduction animation.
     * </p>
     */
    protected volatile boolean mIsPlayingIntroAnimation;

    /**
     * <p>
     * The animation set that defines the introduction animation.
     * </p>
     */
    private AnimatorSet mIntroAnimator;

    /**
     * <p>
     * Contains the list of bounding circles that can be used to draw the placeholder orbs on
     * the introduction animation. The availability of this list is dependent of whether
     * the animation is in progress of not.
     * </p>
     */
    protected List<BoundingCircle> mIntroAnimationOrbList;

    /**
     * <p>
     * A reusable vector to calculate the position of the add-on button.
     * </p>
     */
    protected Vector2D mAddonAuxVector;

    /**
     * <p>
     * A reusable stroke {@link Paint} for the orbs that are presented during the introduction animation.
     * </p>
     */
    protected Paint mIntroAnimationOrbStrokePaint;

    /**
     * <p>
     * A reusable fill {@link Paint} for the orbs that are presented during the introduction animation.
     * </p>
     */
    protected Paint mIntroAnimationOrbFillPaint;

    /**
     * <p>
     * Defines the width in pixels of the stroke for the introduction animation orbs.
     * </p>
     */
    protected int mIntroAnimationOrbStrokeWidth;

    /**
     * <p>
     * An animator to change the center value of the gauge view and represent a change in the currently selected counter.
     * </p>
     */
    private AnimatorSet mGaugeValueChangeAnimator;

    /**
     * <p>
     * An auxiliary value animator for the {@link #mGaugeValueChangeAnimator} set, to change the circle representing the value of the
     * current counter.
     * </p>
     */
    private ValueAnimator mGaugeValueCircleChangeAnimator;

    /**
     * <p>
     * An auxiliary value animator for the {@link #mGaugeValueChangeAnimator} set, to change the center text value.
     * </p>
     */
    private ValueAnimator mGaugeValueTextChangeAnimator;

    /**
     * <p>
     * An animator used to animate the values of the three textviews (top, bottom, center) from the alpha required during loading
     * to the alpha required to not be loading anymore.
     * </p>
     */
    private ValueAnimator mLoadingStateTextFadeAnimator;
    /**
     * <p>
     * An animator to change the visibility of the add-on button.
     * </p>
     */
    private ValueAnimator mAddonButtonVisibilityChangeAnimator;
    /**
     * <p>
     * An animator to rotate the background gauge in order to mimic a loading screen.
     * </p>
     */
    private ValueAnimator mLoadingStateRotateAnimator;
    /**
     * <p>
     * An intro gauge animator used to allow the introduction animation of the counters home screen.
     * </p>
     */
    private ValueAnimator mIntroGaugeScaleInAnimator;
    /**
     * <p>
     * Whether the first layout pass has already positioned the add-on button.
     * </p>
     */
    protected volatile boolean mOnMeasureInvoked;

    /**
     * <p>
     * Holds the button views which control counter index selection.
     * </p>
     */
    protected List<MCareButton> mOrbCountersButtons;
    /**
     * The current offset of the view
     */
    protected int mLastOffsetY;
    /**
     * <p>
     * A listener to change the currently selected counter.
     * </p>
     */
    private View.OnClickListener mOnCounterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TealiumTracker.trackAction(mActivity.getPageName(), (String) v.getTag(R.id.tealium_event_name));
            // Counter orbs carry their index (0 to 2) as the tag, and the more button carries 3.
            // An index below the maximum therefore means a counter orb.
            int viewIndex = (Integer) v.getTag();

            if (viewIndex < COUNTERS_ORB_MAX_ELEMENTS) {
                // A counter wants to be displayed in the gauge view and assume
                // the selected index.
                setCurrentCounter(viewIndex);
                CounterInfo counterInfo = null;

                // Get the counter info reference under lock due to the fact that counter info list
                // may be modified meanwhile
                if (mCountersInfo != null) {
                    synchronized (HomeCountersView.this) {
                        // The index is checked against the list size under the lock because
                        // setCounters may swap the list between the click and this read.
                        if (mCountersInfo.size() > mCurrentCounterIndex)
                            counterInfo = mCountersInfo
                                    .get(mCurrentCounterIndex);
                    }

                    if (counterInfo != null && counterInfo.getCounter() != null) {
                        AnalyticsTracker.track(new AnalyticsEventBuilder(AnalyticsEvent.EVENT_CLICK_COUNTERS)
                                        .setParams(new AnalyticsParams.Builder("event_label")
                                                .setNetworkType(counterInfo.getCounter().getNetworkType())
                                                .setTrafficType(counterInfo.getCounter().getTrafficType())
                                                .build())
                        );
                    } else {
                        AppLogger.debug(LogCategory.ANALYTCS, "Could not call TealiumUDL track due to null counterInfo or its counter");
                    }
                }
            } else {
                // The last button opens the products and services screen
                AnalyticsTracker.trackEvent(AnalyticsEvent.EVENT_CLICK_OTHER_COUNTERS);
                openMyProductsAndServicesMenuActivity();
            }
        }
    };
    /**
     * <p>
     * An auxiliary animator update listener used for the intro gauge scale in animation effect.
     * </p>
     */
    private ValueAnimator.AnimatorUpdateListener mIntroGaugeScaleInAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        /**
         * <p> The factor which controls the fading of the texts. It is dependent on the intro animation, and is defined in order to create a
         * visually pleasant fade-in effect.
         */
        private static final float TEXT_FADE_IN_START_DELAY_FRACTION = 0.6f;
        /**
         * <p> The time of when the overshooting performed by the intro gauge scale in animation starts.
         */
        private long mOvershootStartTime = -1;
        /**
         * <p> Stores the scale factor of the intro gauge scale animation from when the placeholder orbs begin to move towards its target
         * location.
         */
        private float mPlaceholderOrbMoveStartStep = -1;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animationValue = (Float) animation.getAnimatedValue();
            float animationFraction = animation.getAnimatedFraction();

            // Scale the gauge view & text view. Do not allow the alpha to be above 1.0
            mGaugeView.setAlpha(Math.min(1.0f, animationValue));
            mGaugeView.setScaleX(animationValue);
            mGaugeView.setScaleY(animationValue);
            mGaugeTextLayout.setScaleX(animationValue);
            mGaugeTextLayout.setScaleY(animationValue);

            // The overshoot interpolator drives the value past 1.0. Above 1.0 the text stays fully
            // opaque. Between 0.6 and 1.0 the alpha rises linearly, so 0.8 gives (0.8 − 0.6) / 0.4
            // = 0.5.
            if (animationValue > 1.0f) {
                mGaugeTextLayout.setAlpha(1.0f);
            } else if (animationValue >= TEXT_FADE_IN_START_DELAY_FRACTION) {
                mGaugeTextLayout.setAlpha((animationValue - TEXT_FADE_IN_START_DELAY_FRACTION) / (1.0f - TEXT_FADE_IN_START_DELAY_FRACTION));
            } else {
                mGaugeTextLayout.setAlpha(0.0f);
            }

            // Scale and move the placeholder orbs
            if (!CollectionUtils.isEmpty(mIntroAnimationOrbList)) {
                float targetRadius = mGaugeView.mRadius * animationValue;
                for (int i = 0; i < mIntroAnimationOrbList.size(); ++i) {
                    // The placeholder list is built by walking mCountersInfo in order, so index i
                    // pairs circle i with counter i's orb view.
                    MCareButton orbView = mCountersInfo.get(i).mCounterView;
                    BoundingCircle bc = mIntroAnimationOrbList.get(i);

                    // Scale the orb up until it's size matches the (final) counter orb size
                    bc.radius = Math.min(orbView.getMeasuredHeight(), orbView.getMeasuredWidth()) / 2;
                    // Check if orb has reached the goal
                    if (bc.radius >= targetRadius) {
                        // Initialize
                        mPlaceholderOrbMoveStartStep = animationValue;
                        bc.radius = targetRadius;
                        bc.x = getOrbitCenterX();
                        bc.y = getOrbitCenterY();
                    } else {
                        // Move the orb position towards the final position, using 1.0 scale as the
                        // baseline for calculating the linear interpolation weight
                        float translateFraction = Math.min(1.0f, (animationValue - mPlaceholderOrbMoveStartStep) / (1.0f - mPlaceholderOrbMoveStartStep));
                        // Adding the radius to the orb view's top-left corner gives the orb's
                        // center, which is where the placeholder ends up.
                        bc.x = getOrbitCenterX() + (orbView.getX() + bc.radius - getOrbitCenterX()) * translateFraction;
                        bc.y = getOrbitCenterY() + (orbView.getY() + bc.radius - getOrbitCenterY()) * translateFraction;
                    }
                }

                // Redraw
                invalidate();
            }

            // Check if is overshooting. If so, reveal the actual orb views and hide the placeholder orbs
            if (animationValue >= 1.0f) {
                // The play time at which the value first reaches 1.0 marks the start of the
                // overshoot window. It stays fixed until the value drops below 1.0 again.
                if (mOvershootStartTime == -1) {
                    mOvershootStartTime = animation.getCurrentPlayTime();
                }

                // Calculate the fraction of the total overshoot time that can be used to reveal the
                // orb views
                float revealFraction = Math.min((float) (animation.getCurrentPlayTime() - mOvershootStartTime)
                        / (float) (animation.getDuration() - mOvershootStartTime), 1.0f);

                // Set the alpha of all the counter views to the revealed value. The list of
                // counters info of the home view must be mutexed
                synchronized (HomeCountersView.this) {
                    for (CounterInfo info : mCountersInfo) {
                        if (info.mCounterView != null) {
                            info.mCounterView.setAlpha(revealFraction);
                        }
                    }
                }
                if (mMoreCountersButton != null)
                    mMoreCountersButton.setAlpha(revealFraction);

                // Hide the placeholder orbs as the real orb views are revealed
                float hideFraction = 1.0f - revealFraction;
                // The placeholder paints fade out as the real orbs fade in. At a hide fraction of
                // 0.5, the stroke alpha is 180 × 0.5 = 90 and the fill alpha is 47.
                mIntroAnimationOrbStrokePaint.setAlpha((int) (INTRO_STATE_OBR_STROKE_MAX_ALPHA * hideFraction));
                mIntroAnimationOrbFillPaint.setAlpha((int) (INTRO_STATE_OBR_FILL_MAX_ALPHA * hideFraction));
            } else {
                // Reset the overshoot time in order for the next overshoot run
                // to start within a known state
                mOvershootStartTime = -1;
            }

            // Make the gauge view and it's text view visible on the first animation step of the scale
            // factor.
            if (animationValue == 0.0f) {
                mGaugeView.setVisibility(View.VISIBLE);
                mGaugeTextLayout.setVisibility(View.VISIBLE);
            } else if (animationValue > 1.0f) {
                // Make the more views and orb counter views visible when overshooting
                for (CounterInfo info : mCountersInfo) {
                    if (info.mCounterView != null) {
                        info.mCounterView.setVisibility(View.VISIBLE);
                    }
                }
                if (mMoreCountersButton != null)
                    mMoreCountersButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * <p>
     * An auxiliary animator listener used for the intro animation effect.
     * </p>
     */
    private Animator.AnimatorListener mIntroAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // N/A
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The placeholder list is dropped so that onDraw and the intro update listener stop
            // drawing and moving placeholder orbs.
            mIsPlayingIntroAnimation = false;
            mIntroAnimationOrbList = null;

            // Kick off the loading state animation if necessary
            if (mIsLoadingStateActive) {
                // The repeat count may have been set to 0 when loading was last left, so the
                // rotation is made endless again before restarting.
                mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mLoadingStateRotateAnimator.start();
                mLoadingStateTextFadeAnimator.start();
                mGaugeValueChangeAnimator.start();
                mAddonButtonVisibilityChangeAnimator.start();
            } else {
                // This re-enables the buttons that playIntroAnimation disabled. In the loading
                // case they stay disabled until the rotation ends.
                setButtonsEnabled(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // N/A
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // N/A
        }
    };

    /**
     * <p>
     * An auxiliary animator listener used for the loading state rotation effect.
     * </p>
     */
    private Animator.AnimatorListener mLoadingStateRotateAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // N/A
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The rotation ends either when its repeat count was dropped to 0 on leaving the
            // loading state, or after cancel(), since ValueAnimator calls onAnimationEnd in both
            // cases. In each case the buttons come back and the add-on moves to its position.
            setButtonsEnabled(true);
            mAddonButtonVisibilityChangeAnimator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // N/A
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // N/A
        }
    };

    /**
     * <p>
     * An auxiliary animator update listener used to control the position of the add-on button.
     * </p>
     */
    private ValueAnimator.AnimatorUpdateListener mAddonButtonVisibilityChangeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        // Starts at MAX_VALUE so that the very first update is always treated as the start of a
        // new run.
        private float mLastStep = Float.MAX_VALUE;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Do not execute the code until onMeasure is invoked and the position of the orbs is
            // valid
            if (!mOnMeasureInvoked)
                return;

            // Get the current animation step
            float currentStep = (Float) animation.getAnimatedValue();

            // Initialize the initial and final position orb drawn position variables when a new
            // run of the animation starts (the step went back)
            if (currentStep < mLastStep) {
                // Set the initial position to the current drawing position.
                mAddonInitialPositionPx.x = mAddonOrbButton.getX();
                mAddonInitialPositionPx.y = mAddonOrbButton.getY();

                // Set the final position
                getAddonOrbPosition(mAddonFinalPositionPx);
            }

            // Save the step
            mLastStep = currentStep;

            // Calculate the drawing position based on the current step
            float currentX = currentStep * (mAddonFinalPositionPx.x - mAddonInitialPositionPx.x);
            float currentY = currentStep * (mAddonFinalPositionPx.y - mAddonInitialPositionPx.y);

            // Calculate the drawing position calculated by the computation of the current step
            // value based on the initial values of position and size
            mAddonOrbButton.setX(mAddonInitialPositionPx.x + currentX);
            mAddonOrbButton.setY(mAddonInitialPositionPx.y + currentY);
        }
    };
    /**
     * <p>
     * An auxiliary animator listener used for the add-on button visibility change effect.
     * </p>
     */
    private Animator.AnimatorListener mAddonButtonVisibilityChangeAnimatorListener = new Animator.AnimatorListener() {
        /**
         * Whether the last run of the animation was cancelled.
         */
        boolean mIsCancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            mIsCancelled = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If the animation was not cancelled, precisely set the final position of the
            // drawn orb.
            if (!mIsCancelled) {
                // The final position is recomputed rather than reused. getAddonOrbPosition also
                // rewrites mIsAddonButtonActive and isLockedButtonActive, which the visibility
                // check below reads, so this call must come first.
                getAddonOrbPosition(mAddonFinalPositionPx);
                mAddonOrbButton.setX(mAddonFinalPositionPx.x);
                mAddonOrbButton.setY(mAddonFinalPositionPx.y);

            }

            // The button is hidden only when the counter has neither an add-on nor a lock to show.
            if(!mIsAddonButtonActive && !isLockedButtonActive) {
                AppLogger.debug(LogCategory.UI, "Hide Addon Orb button, Addon button is active: " + mIsAddonButtonActive
                        + ", Locked button is active: " +  isLockedButtonActive);
                mAddonOrbButton.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // ValueAnimator calls onAnimationCancel before onAnimationEnd. The flag keeps a
            // cancelled run from snapping the button to the final position.
            mIsCancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // N/A
        }
    };
    /**
     * <p>
     * An auxiliary animator update listener used to animate the gauge circle value when the selected counter
     * or the loading state changes.
     * </p>
     */
    private ValueAnimator.AnimatorUpdateListener mGaugeValueCircleChangeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        /**
         * The value of the gauge circle at the start of the animation.
         */
        private float mGaugeValueFromPoint;

        /**
         * The value of the gauge circle at the end of the animation.
         */
        private float mGaugeValueToPoint;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Initialize the from and to points. These values only need to be calculated once, so
            // the animation uses the first step to set them.
            float currentStep = animation.getAnimatedFraction();
            // The from and to points are computed only on the frame whose fraction is exactly 0,
            // and are kept in fields for the rest of the run. A run must therefore restart from 0
            // (cancel, then start) for a new counter to be picked up.
            if (currentStep == 0 && mCountersInfo != null) {
                mGaugeValueFromPoint = mGaugeView.getCurrentValue();

                // The loading state parks the gauge at the 10% fill, except during the intro,
                // which animates to the real counter value.
                if (mIsLoadingStateActive
                        && !mIsPlayingIntroAnimation) {
                    mGaugeValueToPoint = LOADING_STATE_GAUGE_PERCENTAGE;
                } else {
                    // A counter without a limit fills the whole gauge.
                    if (!mCountersInfo.get(mCurrentCounterIndex).getCounter().isHasLimit()) {
                        mGaugeValueToPoint = 1f;
                    } else {
                        CounterInfo counterInfo = mCountersInfo.get(mCurrentCounterIndex);

                        // Calculate the normalized value for the current counter with the original
                        // values
                        mGaugeValueToPoint = counterInfo.getCurrentValue()
                                / counterInfo.getMaxValue();

                        if (Float.isNaN(mGaugeValueToPoint) || Float.isInfinite(mGaugeValueToPoint)) {
                            mGaugeValueToPoint = 0.0f;
                            AppLogger.warn(LogCategory.MCARE, "Counter's maximum value is zero [Type: " + counterInfo.getCounter().getTrafficType() + "]");
                        }
                    }
                }
            }

            // Make sure that the gauge value never goes negative
            mGaugeValueToPoint = Math.max(mGaugeValueToPoint, 0.0f);

            // Calculate the from and to points as fractions of 1
            float fromPointValueFraction = mGaugeValueFromPoint - mGaugeValueToPoint;
            float currentValue = mGaugeValueToPoint + fromPointValueFraction
                    * (1.0f - currentStep);

            // Invalidate the gauge view if there is a need for that
            if (mGaugeView.getCurrentValue() != currentValue) {
                mGaugeView.setCurrentValue(currentValue);
            }
        }
    };

    /**
     * <p>
     * An auxiliary animator update listener used to animate the center text value of the gauge view.
     * </p>
     */
    private ValueAnimator.AnimatorUpdateListener mGaugeValueTextChangeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        /**
         * Defines the initial value of the animation which shows the selected counter value growing in the textbox.
         */
        private float mCounterStartingValue;

        /**
         * Defines the final value of the animation which shows the selected counter value growing in the textbox.
         */
        private float mCounterTargetValue;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Initialize the from and to points
            float animationStepFraction = animation.getAnimatedFraction();
            // The starting and target values are captured once per run, on the frame whose
            // fraction is exactly 0, and only while the selected index is inside the list.
            if (animationStepFraction == 0 && mCountersInfo != null) {
                synchronized (HomeCountersView.this) {
                    if (mCurrentCounterIndex < mCountersInfo.size()) {
                        CounterInfo counterInfo = mCountersInfo.get(mCurrentCounterIndex);

                        mCounterTargetValue = counterInfo.getCurrentValue();

                        // A limited counter that is not increasing counts down from its maximum.
                        // Every other counter counts up from 0.
                        if (counterInfo.getCounter().isHasLimit()
                                && !counterInfo.getCounter().isIncreasing()) {
                            mCounterStartingValue = counterInfo.getMaxValue();
                        } else {
                            mCounterStartingValue = 0.0f;
                        }
                    }
                }
            }

            // Animate the center value of the gauge view from the starting value to the target value
            float valueDelta = mCounterTargetValue - mCounterStartingValue;
            // Both branches give the same linear interpolation from start to target. For example,
            // start 1000, target 250 and fraction 0.4 give 250 + 750 × 0.6 = 700, which equals
            // 1000 − 750 × 0.4.
            if (valueDelta < 0) {
                setGaugeCenterText(mCounterTargetValue
                        - valueDelta * (1.0f - animationStepFraction));
            } else {
                setGaugeCenterText(mCounterStartingValue
                        + valueDelta * animationStepFraction);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener mLoadingStateTextFadeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float currentStep = animation.getAnimatedFraction();
            float textAlpha = 1.0f;
            // Entering the loading state fades the texts from 1.0 to 0.5. Leaving it fades them
            // from 0.5 back to 1.0. For example, step 0.5 gives 0.75 in both directions.
            if (mIsLoadingStateActive) {
                textAlpha -= currentStep * LOADING_STATE_TEXT_ALPHA;
            } else {
                textAlpha -= (1 - currentStep) * LOADING_STATE_TEXT_ALPHA;
            }
            mGaugeTopTextView.setAlpha(textAlpha);
            mGaugeBottomTextView.setAlpha(textAlpha);
            mGaugeCenterTextView.setAlpha(textAlpha);
        }
    };

    /**
     * <p>
     * An auxiliary animator update listener used to rotate the gauge view during the loading state.
     * </p>
     */
    private ValueAnimator.AnimatorUpdateListener mOnLoadingStateRotateAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Rotate the start position of the gauge view through a full turn
            float currentStep = (Float) animation.getAnimatedValue() * 359.0f;
            mGaugeView.setStartPosition(currentStep);
        }
    };
    /**
     * <p>
     * A metaball object for the home counters gauge view, in order to be able to define connections with the add-on orb.
     * </p>
     */
    protected Metaball mGaugeViewMetaball = new Metaball() {

        /**
         * <p> Auxiliary bounding circle for the {@link #getBoundingCircle()}
         */
        protected BoundingCircle mBoundingCircle = new BoundingCircle(0.0f, 0.0f, 0.0f);

        @Override
        public BoundingCircle getBoundingCircle() {
            // Calculate the position in the view taking into account the border width of
            // the fill stroke, so to assure that match the boundary
            float radius = Math.min(mGaugeView.getWidth(), mGaugeView.getHeight()) / 2.0f
                    - DisplayUtils.dpToPx(getContext(), 6.5f);

            mBoundingCircle.x = getOrbitCenterX();
            mBoundingCircle.y = getOrbitCenterY();
            mBoundingCircle.radius = radius;
            return mBoundingCircle;
        }

        @Override
        public void onConnectionInit(MetaballView parent, ConnectionState state, Metaball other) {
            // N/A
        }

        @Override
        public void onConnectionStatusChanged() {
            // N/A
        }

        @Override
        public int getColor() {
            return 0xFFFFFFFF;
        }
    };

    /**
     * <p>
     * A metaball object for the add-on orb, in order to be able to define connections with the home counters gauge view.
     * </p>
     */
    protected Metaball mAddonOrbMetaball = new Metaball() {

        /**
         * <p> Auxiliary bounding circle for the {@link #getBoundingCircle()}
         */
        protected BoundingCircle mBoundingCircle = new BoundingCircle(0.0f, 0.0f, 0.0f);

        @Override
        public BoundingCircle getBoundingCircle() {
            // Lets make room for a potential scaling of the orb button
            OrbitLayout.OrbitLayoutParams params = (OrbitLayout.OrbitLayoutParams) mAddonOrbButton
                    .getLayoutParams();

            // The radius follows the button's current scale, so the metaball tracks a scaled orb.
            // The layout margins are added to getX/getY to get the center.
            mBoundingCircle.radius = (int) Math.min(mAddonOrbButton.getWidth() / 2
                    * mAddonOrbButton.getScaleX(), mAddonOrbButton.getHeight() / 2
                    * mAddonOrbButton.getScaleY());
            mBoundingCircle.x = (int) (params.leftMargin + mAddonOrbButton.getX() + mBoundingCircle.radius);
            mBoundingCircle.y = (int) (params.topMargin + mAddonOrbButton.getY() + mBoundingCircle.radius);
            return mBoundingCircle;
        }

        @Override
        public int getColor() {
            return 0xFFFFFFFF;
        }

        @Override
        public void onConnectionInit(MetaballView parent, ConnectionState state, Metaball other) {
            // N/A
        }

        @Override
        public void onConnectionStatusChanged() {
            // N/A

        }
    };
    private HomeViewListener homeViewClick;

    public HomeCountersView(Context context) {
        super(context);

        initializeView(context, null, 0, 0);
    }

    public HomeCountersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeView(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeCountersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeView(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeCountersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * <p>
     * Initializes this view.
     * </p>
     *
     * @param context   Activity context.
     * @param attrs     Set of attributes.
     * @param defStyle  Default style.
     * @param styleRes Style resource ID.
     */
    private void initializeView(Context context, AttributeSet attrs,
                                int defStyle, int styleRes) {
        // Initialize variables
        mActivity = (BaseActivity) context;
        // -1 means no counter is selected. setCounters relies on this to pick index 0 on the first
        // call.
        mCountersInfo = null;
        mCurrentCounterIndex = -1;
        mIsLoadingStateActive = false;
        mAddonInitialPositionPx = new OrbPosition(0.0f, 0.0f);
        mAddonFinalPositionPx = new OrbPosition(0.0f, 0.0f);
        mAddonOrbClipPath = new Path();
        mIsPlayingIntroAnimation = false;
        mIntroAnimationOrbList = null;
        mIsAddonButtonActive = false;
        mAddonAuxVector = new Vector2D(0.0f, 0.0f);
        mOnMeasureInvoked = false;
        // Holds at most three orb buttons, in counter order, for bringGaugeToFront.
        mOrbCountersButtons = new ArrayList<MCareButton>(COUNTERS_ORB_MAX_ELEMENTS);

        // Use software layers on Android versions older than 4.3
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Instantiate the XML
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_home_counter, this, true);

        // Get references to the view's elements
        mGaugeView = (CircularGaugeView) findViewById(R.id.view_home_counter_circle_gauge);
        mGaugeTextLayout = (LinearLayout) findViewById(R.id.view_home_counter_circle_text_wrapper);
        mGaugeTopTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_top_text);
        mGaugeCenterTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_center_text);
        mGaugeBottomTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_bottom_text);
        mAddonOrbButton = (ImageButton) findViewById(R.id.view_home_counter_circle_add_orb);
        mMoreCountersButton = null;

        // Set the drawing characteristics
        setWillNotDraw(false);
        setAdjustBoundaries(true);
        setPercentageFromMaxWidthOrHeight(true);

        ViewUtils.configureView(mGaugeView, false, 6);

        // Instantiate the paints
        mIntroAnimationOrbStrokeWidth = DisplayUtils.dpToPx(getContext(), INTRO_STATE_OBR_STROKE_WIDTH_DP);
        mIntroAnimationOrbStrokePaint = new Paint();
        mIntroAnimationOrbStrokePaint.setStyle(Paint.Style.STROKE);
        mIntroAnimationOrbStrokePaint.setStrokeWidth(mIntroAnimationOrbStrokeWidth);
        mIntroAnimationOrbStrokePaint.setColor(INTRO_STATE_OBR_COLOR);
        mIntroAnimationOrbStrokePaint.setAntiAlias(true);
        mIntroAnimationOrbStrokePaint.setAlpha(INTRO_STATE_OBR_STROKE_MAX_ALPHA);

        mIntroAnimationOrbFillPaint = new Paint();
        mIntroAnimationOrbFillPaint.setStyle(Paint.Style.FILL);
        mIntroAnimationOrbFillPaint.setColor(INTRO_STATE_OBR_COLOR);
        mIntroAnimationOrbFillPaint.setAntiAlias(true);
        mIntroAnimationOrbFillPaint.setAlpha(INTRO_STATE_OBR_FILL_MAX_ALPHA);

        // Initialize the animations
        initializeAnimations(context, attrs, defStyle, styleRes);

        this.mGaugeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TealiumTracker.trackAction(mActivity.getPageName(), "counter");
                AnalyticsTracker.trackEvent(AnalyticsEvent.EVENT_CLICK_CENTRAL_COUNTER);
                // The gauge opens products and services unless a lock is shown and a listener
                // exists to handle the lock click.
                if (!isLockedButtonActive || homeViewClick == null)
                    openMyProductsAndServicesMenuActivity();
                else
                    homeViewClick.onLockClicked(getCurrentCounterInfo());
            }
        });
    }

    @Override
    @SuppressLint("WrongCall")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set the available size
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mDiameter = Math.min(mWidth, mHeight);

        // Create a circular clipping Path centered on the orbit, with the inner radius of the
        // gauge view (its radius minus half of the widest stroke). The add-on button is drawn
        // with the difference of this path, so it is not drawn inside the gauge.
        float strokeCompensation = Math
                .max(mGaugeView.mFilledStrokeWidthPx / 2.0f, mGaugeView.mUnfilledStrokeWidthPx / 2.0f);
        float radius = mGaugeView.mRadius - strokeCompensation;
        mAddonOrbClipPath.reset();
        mAddonOrbClipPath.addCircle(getOrbitCenterX(), getOrbitCenterY(), radius,
                Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After initial onMeasure(), set the position of the add-on button
        if (!mOnMeasureInvoked) {
            getAddonOrbPosition(mAddonFinalPositionPx);

            mAddonInitialPositionPx.x = mAddonFinalPositionPx.x;
            mAddonInitialPositionPx.y = mAddonFinalPositionPx.y;

            mAddonOrbButton.setX(mAddonFinalPositionPx.x);
            mAddonOrbButton.setY(mAddonFinalPositionPx.y);

            // Flag triggering the logic in the add-on button
            mOnMeasureInvoked = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The placeholder orbs are drawn before super.onDraw, so the parent's drawing is applied
        // after them.
        if (mIntroAnimationOrbList != null) {
            // Draw the placeholder orbs - they are drawn as circles with stroke
            for (int i = 0; i < mIntroAnimationOrbList.size(); ++i) {
                BoundingCircle bc = mIntroAnimationOrbList.get(i);

                // Only the selected counter's placeholder gets a fill. The fill is inset by the
                // full stroke width, and the stroke circle by half of it, so the stroke's outer
                // edge lies on the bounding radius. For example, a radius of 40 px with a 6 px
                // stroke gives a stroke circle of 37 px covering 34 to 40, and a fill of 34 px.
                if (i == mCurrentCounterIndex) {
                    // Fill the current counter orb circle
                    canvas.drawCircle(bc.x, bc.y, bc.radius - mIntroAnimationOrbStrokeWidth,
                            mIntroAnimationOrbFillPaint);
                }

                // Draw the orb stroke
                canvas.drawCircle(bc.x, bc.y, bc.radius - mIntroAnimationOrbStrokeWidth / 2,
                        mIntroAnimationOrbStrokePaint);
            }
        }

        // Call super.onDraw after drawing the custom animation drawings
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;
        if (child != mAddonOrbButton) {
            ret = super.drawChild(canvas, child, drawingTime);
        } else {
            int save = canvas.save();
            // The DIFFERENCE clip removes the gauge's inner circle, so the add-on button never
            // paints over the gauge face. save and restoreToCount keep the clip from reaching
            // later children.
            canvas.clipPath(mAddonOrbClipPath, Region.Op.DIFFERENCE);
            ret = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        }
        return ret;
    }

    /**
     * <p>
     * Sets the counters information to be exhibited on the gauge view.
     * </p>
     *
     * @param countersInfo List containing all the counters information.
     */
    public void setCounters(List<CounterInfo> countersInfo) {
        // Argument sanity check
        if (CollectionUtils.isEmpty(countersInfo)) {
            throw new IllegalArgumentException("countersInfo must contain valid data.");
        }

        // Remove counter views (if they exist)
        if (!CollectionUtils.isEmpty(mCountersInfo)) {
            // The old views are removed under the view's lock, the same lock the animation
            // listeners take when iterating the list.
            synchronized (this) {
                for (CounterInfo info : mCountersInfo) {
                    removeView(info.mCounterView);
                }
            }
            if (mMoreCountersButton != null)
                removeView(mMoreCountersButton);
        }
        // Lock and add-on state are cleared, and the add-on button is hidden until
        // getAddonOrbPosition decides again for the new selection.
        setLockedViewsAlpha(1);
        isLockedButtonActive = false;
        mIsAddonButtonActive = false;
        mAddonOrbButton.setVisibility(View.INVISIBLE);
        // Inflate the views
        LayoutInflater inflater = LayoutInflater.from(getContext());

        mOrbCountersButtons.clear();
        // Orb buttons exist only when there is more than one counter, and at most three are
        // created. A single counter is shown only through the gauge.
        if(countersInfo.size() > 1) {
            for (int i = 0; i < countersInfo.size() && i < COUNTERS_ORB_MAX_ELEMENTS; ++i) {
                final CounterInfo counterInfo = countersInfo.get(i);

                // Inflate the view into the layout
                MCareButton counterOrbView = (MCareButton) inflater.inflate(
                        R.layout.view_home_counter_text_orb, this, false);
                OrbitLayout.OrbitLayoutParams orbLayoutParams = (OrbitLayout.OrbitLayoutParams) counterOrbView
                        .getLayoutParams();
                orbLayoutParams.orbitMagnitudePercentage = COUNTERS_ORB_MAGNITUDE_PERCENTAGE;
                // The orbs step clockwise from 165°: 165°, 133° and 101°. The more button at 69°
                // continues the same 32° spacing.
                orbLayoutParams.orbitAngleDeg = COUNTERS_ORB_ANGLE_FIRST_ELEMENT_DEG - i
                        * COUNTERS_ORB_ANGLE_NEXT_ELEMENTS_OFFSET_DEG;
                orbLayoutParams.backupParams();
                counterOrbView.setLayoutParams(orbLayoutParams);

                addView(counterOrbView, -1, orbLayoutParams);

                mOrbCountersButtons.add(counterOrbView);

                // Stays true only when both the normal and pressed bitmaps are cached. A missing
                // normal image resets it, and a missing pressed image never sets it, so either
                // miss falls back to loading.
                boolean buttonNormalImageSet = false;

                // Set the background image for the orb view from the cache
                try {
                    StateListDrawable stateListDrawable = new StateListDrawable();

                    CachedBitmap cachedBitmap = ImageCache.getInstance().get(counterInfo.getCounter().getIconNormal());
                    CachedBitmap cachedBitmapPressed = ImageCache.getInstance().get(counterInfo.getCounter().getIconPressed());

                    if (cachedBitmapPressed != null) {
                        BitmapDrawable drawablePressed = new BitmapDrawable(getResources(), cachedBitmapPressed.getBitmap());

                        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawablePressed);
                        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, drawablePressed);

                        buttonNormalImageSet = true;
                    }

                    if (cachedBitmap != null) {
                        BitmapDrawable drawableNormal = new BitmapDrawable(getResources(), cachedBitmap.getBitmap());

                        stateListDrawable.addState(new int[] {}, drawableNormal);
                    } else {
                        buttonNormalImageSet = false;
                    }

                    ViewUtils.setBackground(counterOrbView, stateListDrawable);
                } catch (Exception e) {
                    if (counterInfo != null && counterInfo.getCounter() != null) {
                        AppLogger.error(LogCategory.UI, "setCounters - error loading from cache" + counterInfo.getCounter().getIconNormal());
                    } else {
                        AppLogger.error(LogCategory.UI, "setCounters - Cache was empty");
                    }
                    buttonNormalImageSet = false;
                }

                // The fallback shows a default drawable first. The pressed image is requested only
                // after the normal one has arrived, because its state list also needs the normal
                // bitmap.
                if (!buttonNormalImageSet) {
                    counterOrbView.setBackgroundResource(R.drawable.btn_circ_orb_sms_white);

                    try {
                        String normalImageURL = counterInfo.getCounter().getIconNormal();
                        final String pressedImageURL = counterInfo.getCounter().getIconPressed();

                        AppLogger.info(LogCategory.MCARE, "HomeCountersView - setCounters - normalImageURL: "+normalImageURL+" pressedImageURL: "+pressedImageURL);

                        ImageLoader imageLoader = ImageLoader.with(getContext(), ActiveHomeHolder.getInstance());

                        imageLoader.load(normalImageURL).into(counterOrbView, new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onImageLoaded(boolean requestClosed, CachedBitmap resultNormal) {
                                AppLogger.info(LogCategory.MCARE, "HomeCountersView - setCounters - resultNormal: "+resultNormal);

                                if (resultNormal != null) {
                                    // The loaded bitmap is cached under its icon URL with the
                                    // current time, so the next setCounters call finds it in the
                                    // cache.
                                    ImageCache.getInstance().put(resultNormal.getBitmap(), counterInfo.getCounter().getIconNormal(), new Date().getTime());

                                    final CachedBitmap finalResultNormal = resultNormal;

                                    StateListDrawable stateListDrawable = new StateListDrawable();

                                    BitmapDrawable drawableNormal = new BitmapDrawable(getResources(), finalResultNormal.getBitmap());

                                    // A StateListDrawable uses the first matching entry, so the
                                    // pressed and selected entries come before the default one.
                                    // Without the pressed image, every state uses the normal
                                    // drawable.
                                    stateListDrawable.addState(new int[] {}, drawableNormal);

                                    ViewUtils.setBackground(counterOrbView, stateListDrawable);

                                    ImageLoader imageLoader = ImageLoader.with(getContext(), ActiveHomeHolder.getInstance());

                                    imageLoader.load(pressedImageURL).into(counterOrbView, new ImageLoader.ImageLoadListener() {
                                        @Override
                                        public void onImageLoaded(boolean requestClosed, CachedBitmap resultPressedSelected) {
                                            AppLogger.info(LogCategory.MCARE, "HomeCountersView - setCounters - resultPressedSelected: "+resultPressedSelected);

                                            if (resultPressedSelected != null) {
                                                ImageCache.getInstance().put(resultPressedSelected.getBitmap(), counterInfo.getCounter().getIconPressed(), new Date().getTime());

                                                StateListDrawable stateListDrawable = new StateListDrawable();

                                                BitmapDrawable drawableActive = new BitmapDrawable(getResources(), resultPressedSelected.getBitmap());

                                                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableActive);
                                                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableActive);

                                                BitmapDrawable drawableNormal = new BitmapDrawable(getResources(), finalResultNormal.getBitmap());

                                                stateListDrawable.addState(new int[]{}, drawableNormal);

                                                ViewUtils.setBackground(counterOrbView, stateListDrawable);
                                            } else {
                                                AppLogger.error(LogCategory.MCARE, "HomeCountersView - setCounters - resultPressedSelected Error");
                                            }
                                        }
                                    });
                                } else {
                                    AppLogger.error(LogCategory.MCARE, "HomeCountersView - setCounters - resultNormal Error");
                                }
                            }
                        });
                    } catch (Exception exception) {
                        AppLogger.warnException(LogCategory.MCARE, "HomeCountersView - setCounters - ", exception);
                    }
                }

                // Set the orb-counters view tag and on-click listener
                counterOrbView.setTag(i);
                if (counterInfo.getCounter() != null && !TextUtils.isEmpty(counterInfo.getCounter().getTrafficType()))
                    counterOrbView.setTag(R.id.tealium_event_name, "show <type> counter".replace("<type>", counterInfo.getCounter().getTrafficType()));

                counterOrbView.setOnClickListener(mOnCounterClickListener);
                // Ensure the the counter will be draw on top of other views
                counterOrbView.bringToFront();

                // Save the counter view
                counterInfo.mCounterView = counterOrbView;
            }
        }

        // Create the more counters button if necessary
        if (hasMoreCountersButton()) {
            // Instantiate from inflater
            mMoreCountersButton = (MCareButton) inflater.inflate(
                    R.layout.view_home_counter_text_orb, this, false);
            mMoreCountersButton.setBackgroundResource(COUNTERS_ORB_MORE_ELEMENT_RES_ID);

            // Bind the more counters element to the last button, associated with opening
            // the products and services screen
            mMoreCountersButton.setTag(COUNTERS_ORB_MAX_ELEMENTS);
            mMoreCountersButton.setTag(R.id.tealium_event_name, "more info");
            mMoreCountersButton.setOnClickListener(mOnCounterClickListener);

            OrbitLayout.OrbitLayoutParams orbLayoutParams = (OrbitLayout.OrbitLayoutParams) mMoreCountersButton
                    .getLayoutParams();
            orbLayoutParams.orbitMagnitudePercentage = COUNTERS_ORB_MAGNITUDE_PERCENTAGE;
            orbLayoutParams.orbitAngleDeg = 69;
            orbLayoutParams.backupParams();
            mMoreCountersButton.setLayoutParams(orbLayoutParams);

            addView(mMoreCountersButton);
        } else {
            mMoreCountersButton = null;
        }

        // Select the counter in the view to have it revealed/to be the center of the view
        // We have need to check whether we previously have set some counters info, to assure
        // that the counter selection works oK
        int previousCounterIndex = mCurrentCounterIndex;
        mCountersInfo = countersInfo;

        // Adjust the previous counter index (may not exist)
        previousCounterIndex = Math.max(0,
                Math.min(mCountersInfo.size() - 1, previousCounterIndex));

        // Force the index equality in order for the method to do what need to be done
        if (previousCounterIndex == mCurrentCounterIndex) {
            mCurrentCounterIndex = -1;
        }

        setCurrentCounter(previousCounterIndex);
    }

    /**
     * <p>
     * Retrieves the counters information used by the gauge view.
     * </p>
     *
     * @return the CounterInfo objects list.
     */
    public List<CounterInfo> getCountersInfo() {
        return mCountersInfo;
    }

    /**
     * <p>
     * Changes the current counter information presented by the gauge view.
     * </p>
     *
     * @param counterIndex The index of the counter to show.
     */
    public void setCurrentCounter(int counterIndex) {
        // Argument sanity check
        if (counterIndex < 0 || counterIndex >= mCountersInfo.size()) {
            throw new IllegalArgumentException("counterIndex must be a valid counter index.");
        }

        // Check if the changes needed to change the current counter
        if (mCurrentCounterIndex == counterIndex) {
            return;
        }
        synchronized (this) {
            // Uses the new index, so the gauge stroke switches between limited and unlimited
            // before the index field changes.
            checkIfCounterUnlimited(counterIndex);

            // Refresh the current counter
            CounterInfo curCounterInfo = mCountersInfo.get(counterIndex);
            CounterInfo lastCounterInfo = null;
            if (mCurrentCounterIndex >= 0 && mCurrentCounterIndex < mCountersInfo.size()) {
                lastCounterInfo = mCountersInfo.get(mCurrentCounterIndex);
            }

            // Update the selected state
            if (curCounterInfo.getCounterView() != null) {
                curCounterInfo.getCounterView().setSelected(true);
            }
            if (lastCounterInfo != null && lastCounterInfo.getCounterView() != null) {
                lastCounterInfo.getCounterView().setSelected(false);
            }

            // Update the current counter index field
            mCurrentCounterIndex = counterIndex;

            // Called after the index is updated, because resetGaugeView reads
            // mCurrentCounterIndex.
            resetGaugeView(false);

            //When we set a new counter we should reset this value
            isLockedButtonActive = false;

            //When we set a new counter we should reset this value
            mIsAddonButtonActive = false;

            // Change the gauge text labels
            CharSequence labelText = curCounterInfo.getUpperLabelText();
            if (!StringUtils.isEmpty(labelText)) {
                mGaugeTopTextView.setText(labelText);
                mGaugeTopTextView.setVisibility(View.VISIBLE);
            } else {
                mGaugeTopTextView.setVisibility(View.GONE);
            }

            // Set the center text view
            setGaugeCenterText(curCounterInfo.getCurrentValue());

            labelText = curCounterInfo.getLowerLabelText();

            if (!StringUtils.isEmpty(labelText)) {
                mGaugeBottomTextView.setText(labelText);
                mGaugeBottomTextView.setVisibility(View.VISIBLE);
            } else {
                mGaugeBottomTextView.setVisibility(View.GONE);
            }

            // Notify the listener
            if (homeViewClick != null) {
                homeViewClick.onCounterSelected(curCounterInfo);
            }

            // Check whether the newly selected counter has add-ons
            if (curCounterInfo.getCounter() != null
                    && !CollectionUtils.isEmpty(curCounterInfo.getCounter()
                    .getCounterAddons())) {
                // This early flag lets the add-on click work before the animation's call to
                // getAddonOrbPosition recomputes it.
                mIsAddonButtonActive = true;
            }

            // Animate the change of visible counter
            if (!mIsLoadingStateActive && !mIsPlayingIntroAnimation) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // cancel() before start() restarts the runs at fraction 0, which is where
                        // the update listeners capture the new from and to values.
                        mGaugeValueChangeAnimator.cancel();
                        mGaugeValueChangeAnimator.start();
                        mAddonButtonVisibilityChangeAnimator.cancel();
                        mAddonButtonVisibilityChangeAnimator.start();
                    }
                });
            }
        }
    }

    /**
     * <p>
     * Starts the introduction animation
     * </p>
     */
    public void playIntroAnimation() {
        // Start the introduction animation
        mIsPlayingIntroAnimation = true;

        // Execute stuff at invalidation & animation
        post(new Runnable() {

            @Override
            public void run() {
                // Stop previous running animations
                mIntroAnimator.cancel();
                mAddonButtonVisibilityChangeAnimator.cancel();
                mGaugeValueChangeAnimator.cancel();
                mGaugeValueCircleChangeAnimator.cancel();
                mGaugeValueTextChangeAnimator.cancel();
                mLoadingStateRotateAnimator.cancel();
                mLoadingStateTextFadeAnimator.cancel();

                // Initialize the placeholder orbs using the orb home counter views
                if (!CollectionUtils.isEmpty(mCountersInfo)) {
                    synchronized (HomeCountersView.this) {
                        mIntroAnimationOrbList = new LinkedList<BoundingCircle>();
                        for (CounterInfo info : mCountersInfo) {
                            if (info.mCounterView != null) {
                                BoundingCircle bc = new BoundingCircle(0, 0, 0);

                                // Start the placeholder orb at the center of the orb-counter view
                                bc.radius = Math.min(info.mCounterView.getMeasuredHeight(),
                                        info.mCounterView.getMeasuredWidth()) / 2;
                                bc.x = info.mCounterView.getX() + bc.radius;
                                bc.y = info.mCounterView.getY() + bc.radius;

                                mIntroAnimationOrbList.add(bc);
                            }
                        }
                    }
                }

                // Make the gauge view and it's text view invisible. This will be displayed on
                // the first iteration of the animation
                mGaugeView.setVisibility(View.INVISIBLE);
                mGaugeTextLayout.setVisibility(View.INVISIBLE);
                synchronized (HomeCountersView.this) {
                    for (CounterInfo info : mCountersInfo) {
                        if (info.mCounterView != null) {
                            info.mCounterView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (mMoreCountersButton != null) {
                    mMoreCountersButton.setVisibility(View.INVISIBLE);
                }

                // Show the view
                setVisibility(VISIBLE);

                // Disable the buttons while the animation plays
                setButtonsEnabled(false);
                // The add-on metaball is disconnected so no bridge to the gauge is drawn while the
                // gauge scales in.
                removeAllMetaballConnections();

                // Move the add-on button to the center of the orbit
                int addOnOrbMinSize = Math.min(mAddonOrbButton.getMeasuredWidth() / 2, mAddonOrbButton.getMeasuredHeight() / 2);
                mAddonOrbButton.setX(getOrbitCenterX() - addOnOrbMinSize);
                mAddonOrbButton.setY(getOrbitCenterY() - addOnOrbMinSize);

                // Set the initial gauge state for the animation
                synchronized (HomeCountersView.this) {
                    // This needs a valid selected index. The gauge starts full at angle 0, and the
                    // value change animator, played after the 1000 ms scale-in, animates it down
                    // to the counter's value.
                    CounterInfo targetCounter = mCountersInfo.get(mCurrentCounterIndex);
                    mGaugeView.setStartPosition(0.0f);
                    mGaugeView.setCurrentValue(1.0f);
                    setGaugeCenterText(targetCounter.getCurrentValue());
                }

                mIntroAnimator.start();
            }
        });
    }

    /**
     * Sets the view in the loading state. While this state is still active, the gauge view assumes
     * a 10% (1.0f/10) fill value and displays a rotated tip.
     *
     * @param active Whether view is going for the loading state or not.
     */
    public void setLoadingState(boolean active) {
        // Repeating the current state is a no-op, so animations are not restarted.
        if (mIsLoadingStateActive == active) {
            return;
        }

        mIsLoadingStateActive = active;

        // Animate the loading state
        if (!mIsPlayingIntroAnimation && active) {
            // Block the buttons temporarily
            setButtonsEnabled(false);

            // Do the animation
            mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mLoadingStateRotateAnimator.start();
            mLoadingStateTextFadeAnimator.start();
            mGaugeValueChangeAnimator.start();
            mAddonButtonVisibilityChangeAnimator.start();

            // Clear the gauge dynamic parts of the gauge value (last value and scale)
            // in order for the restart (start position) animation to be perceivable
            resetGaugeView(true);
        } else if (!mIsPlayingIntroAnimation && !active) {
            // Reset & change the gauge value.
            mLoadingStateRotateAnimator.setRepeatCount(0);
            // With mIsLoadingStateActive now false, this same animator fades the texts from 0.5
            // back to 1.0, and the gauge value animates from the loading fill to the counter
            // value.
            mLoadingStateTextFadeAnimator.start();
            mGaugeValueChangeAnimator.start();
            checkIfCounterUnlimited();
        }
    }

    /**
     * <p> Sets the target click listener for the add-on button. The listener is only invoked
     * while the view holds an add-on active; while the lock button is active, the lock click is
     * notified to the home view listener instead.
     *
     * @param openAddonsListener The click listener that can be triggered only when the
     *                           view holds an add-on active.
     */
    public void setAddonButtonClickListener(final OnClickListener openAddonsListener) {
        mAddonOrbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-on takes priority. The lock click is forwarded only when no add-on is
                // active and a home view listener is set.
                if (mIsAddonButtonActive) {
                    openAddonsListener.onClick(v);
                } else if (isLockedButtonActive) {
                    if (homeViewClick != null) {
                        homeViewClick.onLockClicked(getCurrentCounterInfo());
                    }
                }
            }
        });
    }

    /**
     * <p> Returns the currently selected counter info.
     *
     * @return The selected counter info.
     */
    public CounterInfo getCurrentCounterInfo() {
        // Throws if no counter is selected, since the index is then -1.
        return mCountersInfo.get(mCurrentCounterIndex);
    }

    /**
     * <p>
     * Indicates whether the get more counter button is available.
     * </p>
     *
     * @return True if the get more counters button is available, false otherwise.
     */
    public boolean hasMoreCountersButton() {
        return mHasMoreCountersButton;
    }

    /**
     * <p>
     * Sets whether the get more counter button is available.
     * </p>
     *
     * @param hasMoreCountersButton True to enable the get more-counter button, false otherwise.
     */
    public void hasMoreCountersButton(boolean hasMoreCountersButton) {
        mHasMoreCountersButton = hasMoreCountersButton;
    }

    /**
     * <p>
     * Open's the My Products and Services home activity, used to see all the customer's
     * Products and Services
     * </p>
     */
    private void openMyProductsAndServicesMenuActivity() {
        try {
            NavigationManager.forDestination(Destination.MY_PRODUCTS_AND_SERVICES_HOME).open(mActivity);
        } catch (Exception e) {
            AppLogger.errorException(LogCategory.UI, "HomeCountersView - openMyProductsAndServicesMenuActivity", e);
        }
    }

    /**
     * <p>
     * Sets the gauge center label text using the current counter information
     * </p>
     *
     * @param value The value to set on the center view, being possible to be modified based on
     *              the counter info attributes.
     */
    private void setGaugeCenterText(float value) {
        if (mCountersInfo != null) {
            // Start by retrieving a reference to the current counter info object
            CounterInfo counterInfo = null;
            synchronized (HomeCountersView.this) {
                if (mCountersInfo.size() > mCurrentCounterIndex) {
                    counterInfo = mCountersInfo.get(mCurrentCounterIndex);
                }
            }

            if (counterInfo != null) {
                // The counter info possesses the counter object
                // that contains data necessary to set the counter label text
                CounterData counterData = null;
                if (counterInfo.getCounter() != null
                        && !CollectionUtils.isEmpty(counterInfo.getCounter().getCounterTexts())) {
                    counterData = counterInfo.getCounter();

                    // When the counter has three texts, the middle one is used as the center text
                    if (counterData.getCounterTexts().size() == 3) {
                        CounterTextItem textItem = (CounterTextItem) counterData.getCounterTexts().get(1);
                        mGaugeCenterTextView.setText(StringUtils.getLocalizedText(getContext(), ActiveHomeHolder.getInstance(), textItem));
                    }
                }

                // Validate the current value argument
                if (Float.isNaN(value)) {
                    value = 0;
                } else {
                    value = Math.max(0, value);
                }

                // The final value and unit strings
                String localizedValue;
                String localizedUnit = null;

                // Unlimited data counters show the current value with its unit; other data
                // counters switch between MB and GB; the rest are shown as integers
                if (!counterInfo.getCounter().isHasLimit()
                        && counterInfo.getCounter().getTrafficType() != null
                        && counterInfo.isDataCounter()) {
                    Pair<Float, String> valueUnitPair = DataVolumeFormatter.format(
                            Math.max(0, counterInfo.getCurrentValue()));
                    localizedValue = StringUtils.formatDecimal(valueUnitPair.first, 2);
                    localizedUnit = valueUnitPair.second;
                } else if (counterInfo.getCounter().getTrafficType() != null
                        && counterInfo.isDataCounter()) {
                    // The unit is shown only when the value and the maximum fall on different
                    // sides of 1024. For example, with a maximum of 500, a value of 1536 shows
                    // 1536 / 1024 = 1.5 with "GB". With a maximum of 2048, it shows 1.5 without a
                    // unit.
                    boolean maximumIsLarge = counterInfo.getMaxValue() >= 1024;
                    boolean currentIsLarge = value >= 1024;

                    if (maximumIsLarge != currentIsLarge) {
                        localizedUnit = currentIsLarge ? "GB" : "MB";
                    }

                    localizedValue = currentIsLarge ? StringUtils.formatDecimal(value/1024, 2) : Integer.toString(Math.round(value));
                } else {
                    localizedValue = Integer.toString(Math.round(value));
                }

                // If there is a localized unit, append it to the value. Otherwise,
                // set the value text on the textview directly
                if (!StringUtils.isBlank(localizedUnit)) {
                    String finalString = localizedValue + " " + localizedUnit;

                    mGaugeCenterTextView.setText(finalString);
                } else {
                    mGaugeCenterTextView.setText(localizedValue);
                }
            } else {
                AppLogger.warn(LogCategory.UI, "Could not find counter info for selected index [Index: " + mCurrentCounterIndex + "]");
            }
        }
    }

    /**
     * <p>
     * Calculates the position of the add-on orb for the currently selected counter and updates
     * the add-on and lock button states accordingly.
     * </p>
     *
     * @param rv The resulting vector containing the calculated position.
     */
    private void getAddonOrbPosition(@NonNull OrbPosition rv) {

        // Argument sanity check
        if (mCountersInfo == null) {
            return;
        }

        // Retrieve the counter info for the current selected index
        CounterInfo counterInfo = null;
        synchronized (HomeCountersView.this) {
            // With no valid selection, the add-on button is centered on the orbit, behind the
            // gauge, and no add-on or lock state is changed.
            if (mCurrentCounterIndex < 0 || mCurrentCounterIndex >= mCountersInfo.size()) {
                float offset = Math.min(mAddonOrbButton.getMeasuredWidth() / 2.0f,
                        mAddonOrbButton.getMeasuredHeight() / 2.0f);
                rv.x = getOrbitCenterX() - offset;
                rv.y = getOrbitCenterY() - offset;

                // Ensure that the gauge is invalidated and that Z-order is
                // managed properly
                bringGaugeToFront();
                return;
            }

            counterInfo = mCountersInfo.get(mCurrentCounterIndex);

            // Calculate the filled value
            float filledValuePercentage = counterInfo.getCurrentValue()
                    / counterInfo.getMaxValue();

            // Connections are cleared on every call. Only the above-20% branch connects the add-on
            // orb to the gauge again.
            removeAllMetaballConnections();

            // Set the position & visibility states for the add-on views
            if (!ActiveHomeHolder.getInstance().isCounterRestricted(counterInfo.getId())) {

                // Cleared here and set again only by the branches that show a plus button. A
                // locked counter leaves it false and sets isLockedButtonActive instead.
                mIsAddonButtonActive = false;

                // The && binds before the ||. This branch runs in the loading state, or when the
                // counter has no add-ons and is not locked.
                if (mIsLoadingStateActive
                        || CollectionUtils.isEmpty(counterInfo.getCounter().getCounterAddons()) && !counterInfo.getCounter().isLocked()) {
                    AppLogger.debug(LogCategory.UI, "Loading state is Active or (no counter addons and counter is not locked)");
                    setLockedViewsAlpha(1);
                    float offset = Math.min(mAddonOrbButton.getMeasuredWidth() / 2.0f,
                            mAddonOrbButton.getMeasuredHeight() / 2.0f);
                    // rv is written only when both stored final coordinates differ from the
                    // centered position. Otherwise it keeps its previous contents.
                    if (mAddonFinalPositionPx.x != (getOrbitCenterX() - offset) && mAddonFinalPositionPx.y != (getOrbitCenterY() - offset)) {
                        rv.x = getOrbitCenterX() - offset;
                        rv.y = getOrbitCenterY() - offset;
                    }

                    // Ensure that the gauge is invalidated and that Z-order is managed properly
                    bringGaugeToFront();

                } else if(counterInfo.getCounter().isLocked()) {
                    AppLogger.debug(LogCategory.UI, "Counter is locked");
                    // A locked counter presents a lock instead of the add-on button
                    isLockedButtonActive = true;

                    // A locked counter dims the gauge, its texts and the add-on button to half
                    // alpha. The other branches restore full alpha.
                    setLockedViewsAlpha(0.5f);

                    // These are the top-left coordinates that would center the button on the
                    // orbit.
                    int orbitCenterX = getOrbitCenterX() - mAddonOrbButton.getMeasuredWidth() / 2;
                    int orbitCenterY = getOrbitCenterY() - mAddonOrbButton.getMeasuredHeight() / 2;
                    // This is the offset from the centered position to the laid-out position.
                    // Scaling it by 0.87 pulls the button 13% toward the center onto the gauge
                    // border. For example, an offset of (100, −50) becomes (87, −43.5).
                    mAddonAuxVector.set(mAddonOrbButton.getLeft() - orbitCenterX, mAddonOrbButton.getTop()
                            - orbitCenterY);
                    mAddonAuxVector.scale(ADDON_ORB_ATTACHED_MAGNITUDE_PERCENTAGE);
                    rv.x = orbitCenterX + mAddonAuxVector.x;
                    rv.y = orbitCenterY + mAddonAuxVector.y;
                    mAddonOrbButton.setImageResource(R.drawable.ic_locked_white_black_circle);

                    // Ensure that the add-on button is invalidated
                    mAddonOrbButton.bringToFront();
                    mAddonOrbButton.setVisibility(VISIBLE);

                } else if (filledValuePercentage <= 0.2f) {
                    AppLogger.debug(LogCategory.UI, "Remaining data value is below 20%");
                    rv.x = mAddonOrbButton.getLeft();
                    rv.y = mAddonOrbButton.getTop();

                    // Activate the add-on button
                    mIsAddonButtonActive = true;
                    setLockedViewsAlpha(1);
                    mAddonOrbButton.setImageResource(R.drawable.ic_plus_black_inverted);

                    // Ensure that the add-on button is invalidated
                    mAddonOrbButton.bringToFront();
                    mAddonOrbButton.setVisibility(VISIBLE);


                } else {
                    AppLogger.debug(LogCategory.UI, "Remaining data value is above 20%");
                    // Connect the add-on orb and the gauge metaballs
                    addMetaballConnection(mAddonOrbMetaball, mGaugeViewMetaball, 5f, 125f, 0.1f);

                    // Calculate the new position of the add-on button to be on the border
                    // of the gauge view
                    int orbitCenterX = getOrbitCenterX() - mAddonOrbButton.getMeasuredWidth() / 2;
                    int orbitCenterY = getOrbitCenterY() - mAddonOrbButton.getMeasuredHeight() / 2;
                    mAddonAuxVector.set(mAddonOrbButton.getLeft() - orbitCenterX, mAddonOrbButton.getTop()
                            - orbitCenterY);
                    mAddonAuxVector.scale(ADDON_ORB_ATTACHED_MAGNITUDE_PERCENTAGE);
                    rv.x = orbitCenterX + mAddonAuxVector.x;
                    rv.y = orbitCenterY + mAddonAuxVector.y;

                    // Activate the add-on button
                    mIsAddonButtonActive = true;
                    setLockedViewsAlpha(1);
                    mAddonOrbButton.setImageResource(R.drawable.ic_plus_black_inverted);

                    // Ensure that the add-on button is invalidated
                    mAddonOrbButton.bringToFront();
                    mAddonOrbButton.setVisibility(VISIBLE);
                }
            } else {
                float offset = Math.min(mAddonOrbButton.getMeasuredWidth() / 2.0f,
                        mAddonOrbButton.getMeasuredHeight() / 2.0f);
                rv.x = getOrbitCenterX() - offset;
                rv.y = getOrbitCenterY() - offset;
                mIsAddonButtonActive = false;

                // Ensure that the gauge is invalidated and that Z-order is
                // managed properly
                bringGaugeToFront();
            }
        }
    }

    /**
     * <p>
     * Sets all the counters and button enabled state.
     * </p>
     *
     * @param enabled True when enabling the buttons, false otherwise.
     */
    private void setButtonsEnabled(boolean enabled) {
        mAddonOrbButton.setEnabled(enabled);
        if (mMoreCountersButton != null) {
            mMoreCountersButton.setEnabled(enabled);
        }

        // Set counter view enabled
        if (!CollectionUtils.isEmpty(mCountersInfo)) {
            synchronized (this) {
                for (int i = 0; i < mCountersInfo.size(); ++i) {
                    CounterInfo info = mCountersInfo.get(i);

                    if (info.mCounterView != null) {
                        info.mCounterView.setEnabled(enabled);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Initializes this class animations.
     * </p>
     *
     * @param context   Activity context.
     * @param attrs     Set of attributes.
     * @param defStyle  Default style.
     * @param styleRes Style resource ID.
     */
    private void initializeAnimations(Context context, AttributeSet attrs, int defStyle,
                                      int styleRes) {
        // Set the default durations and interpolators
        int nonInteractiveDuration = getResources().getInteger(
                R.integer.tm_default_non_interactive_transition_time_ms);
        Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
                R.interpolator.decelerate_factor_3);
        Interpolator overShootInterpolator = AnimationUtils.loadInterpolator(getContext(),
                R.interpolator.overshoot_tension_2);

        // Define the gauge value change animator
        mGaugeValueCircleChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGaugeValueCircleChangeAnimator.setDuration(nonInteractiveDuration);
        mGaugeValueCircleChangeAnimator.setInterpolator(interpolator);
        mGaugeValueCircleChangeAnimator.addUpdateListener(mGaugeValueCircleChangeAnimatorUpdate);

        mGaugeValueTextChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGaugeValueTextChangeAnimator.setDuration(nonInteractiveDuration);
        mGaugeValueTextChangeAnimator.setInterpolator(interpolator);
        mGaugeValueTextChangeAnimator.addUpdateListener(mGaugeValueTextChangeAnimatorUpdate);

        mGaugeValueChangeAnimator = new AnimatorSet();
        mGaugeValueChangeAnimator.playTogether(mGaugeValueCircleChangeAnimator,
                mGaugeValueTextChangeAnimator);

        // Define the add-on visibility change animator
        mAddonButtonVisibilityChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAddonButtonVisibilityChangeAnimator.setDuration(1000);
        mAddonButtonVisibilityChangeAnimator.setInterpolator(interpolator);
        mAddonButtonVisibilityChangeAnimator
                .addUpdateListener(mAddonButtonVisibilityChangeAnimatorUpdate);
        mAddonButtonVisibilityChangeAnimator
                .addListener(mAddonButtonVisibilityChangeAnimatorListener);

        // Define the animations to pass to the loading state
        mLoadingStateRotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        mLoadingStateRotateAnimator.setDuration(getResources().getInteger(
                R.integer.tm_view_home_loading_state_counters_rotation_duration_ms));
        mLoadingStateRotateAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                R.interpolator.tm_view_home_loading_state_counters_rotation_interpolator));
        mLoadingStateRotateAnimator.addUpdateListener(mOnLoadingStateRotateAnimatorUpdate);
        mLoadingStateRotateAnimator.addListener(mLoadingStateRotateAnimatorListener);
        // Endless by default. Leaving the loading state drops the repeat count to 0 so the
        // rotation can end.
        mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mLoadingStateTextFadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mLoadingStateTextFadeAnimator.setDuration(600);
        mLoadingStateTextFadeAnimator.addUpdateListener(mLoadingStateTextFadeAnimatorUpdate);

        // Define the introduction animations
        mIntroGaugeScaleInAnimator = ValueAnimator.ofFloat(0f, 1f);
        mIntroGaugeScaleInAnimator.setDuration(1000);
        mIntroGaugeScaleInAnimator.setInterpolator(overShootInterpolator);
        mIntroGaugeScaleInAnimator.addUpdateListener(mIntroGaugeScaleInAnimatorUpdate);

        mIntroAnimator = new AnimatorSet();
        mIntroAnimator.play(mIntroGaugeScaleInAnimator);
        // The value change and add-on animations begin after a 1000 ms delay, which is when the
        // 1000 ms scale-in ends. Its final overshoot frames drive the orb reveal.
        mIntroAnimator.play(mGaugeValueChangeAnimator).after(1000);
        mIntroAnimator.play(mAddonButtonVisibilityChangeAnimator).after(1000);
        mIntroAnimator.addListener(mIntroAnimatorListener);

    }

    /**
     * <p>
     * Resets the gauge view parameters when the current counter has a limit or when forced.
     */
    public void resetGaugeView(boolean isForcedRemove) {

        //First we check if we have persistent data
        if (mGaugeView != null && mCountersInfo != null && mCurrentCounterIndex >= 0 && mCountersInfo.size() > mCurrentCounterIndex) {

            if ((mCountersInfo.get(mCurrentCounterIndex) != null)) {

                //now we check if we can change
                if (mCountersInfo.get(mCurrentCounterIndex).getCounter().isHasLimit() || isForcedRemove) {

                    mGaugeView.setShowEndTriangle(true);
                    mGaugeView.setShowStartCircle(true);

                    mGaugeView.resetParameters();
                }
            }
        }
    }

    /**
     * Check if the current counter is unlimited
     */
    public void checkIfCounterUnlimited() {
        checkIfCounterUnlimited(mCurrentCounterIndex);
    }

    /**
     * Check if counter unlimited
     * @param counter index
     */
    public void checkIfCounterUnlimited(int counter) {

        if (mGaugeView != null && mCountersInfo != null) {

            //First we try to check if we have permission to change the value
            if (( counter >= 0 && mCountersInfo.size() > counter && mCountersInfo.get(counter) != null && !mCountersInfo.get(counter).getCounter().isHasLimit())) {

                if (mGaugeView.getFilledStrokeWidth() > 0) {
                    mGaugeView.setShowEndTriangle(false);
                    mGaugeView.setShowStartCircle(false);

                    mGaugeView.setFilledStrokeWidth(0);
                    mGaugeView.setCurrentValue(0);
                }
            } else {
                if (mGaugeView.getFilledStrokeWidth() == 0) { //When we change from Unlimited to Limit
                    mGaugeView.setShowEndTriangle(true);
                    mGaugeView.setShowStartCircle(true);

                    mGaugeView.setFilledStrokeWidth(DisplayUtils.dpToPx(getContext(), INTRO_STATE_OBR_STROKE_WIDTH_DP));
                    mGaugeView.invalidate();
                }
            }
        }
    }

    /**
     * <p>Container class for the information of a counter.</p>
     */
    public static class CounterInfo {
        /**
         * Internal identification of the counter
         */
        protected String mId = null;

        /**
         * <p> The text associated with the counter button.
         */
        protected String mCounterButtonText = null;

        /**
         * <p> The text to be placed in the lower label of this counter.
         */
        protected CharSequence mLowerLabelText = null;

        /**
         * <p> The text to be placed in the upper label of this counter.
         */
        protected CharSequence mUpperLabelText = null;

        /**
         * <p> The maximum value of this counter. A counter with value of 1 GB and maximum of 1GB
         * will drive the gauge view to 100% level.
         */
        protected float mMaxValue = 0;

        /**
         * <p> The minimum value of this counter.
         */
        protected float mMinValue = 0;

        /**
         * <p> The current value of this counter.
         */
        protected float mCurrentValue = 0;

        /**
         * <p> The number of decimal places to be used in the label.
         */
        protected int mDecimalPlaces = 0;

        /**
         * <p> The orb button view reference.
         */
        protected MCareButton mCounterView = null;

        /**
         * <p> The resource id of the counter image.
         */
        protected int mCounterImageId = 0;


        private CounterData mCounter = null;

        /**
         * A counter is treated as data when its traffic type equals "data", ignoring case. This is
         * false when there is no counter.
         */
        public boolean isDataCounter() {
            return mCounter != null && "data".equalsIgnoreCase(mCounter.getTrafficType());
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getCounterButtonText() {
            return mCounterButtonText;
        }

        public void setCounterButtonText(String counterButtonText) {
            mCounterButtonText = counterButtonText;
        }

        public CharSequence getLowerLabelText() {
            return mLowerLabelText;
        }

        public void setLowerLabelText(CharSequence lowerLabelText) {
            mLowerLabelText = lowerLabelText;
        }

        public CharSequence getUpperLabelText() {
            return mUpperLabelText;
        }

        public void setUpperLabelText(CharSequence upperLabelText) {
            mUpperLabelText = upperLabelText;
        }

        public float getMaxValue() {
            return mMaxValue;
        }

        public void setMaxValue(float maxValue) {
            mMaxValue = maxValue;
        }

        public float getMinValue() {
            return mMinValue;
        }

        public void setMinValue(float minValue) {
            mMinValue = minValue;
        }

        public float getCurrentValue() {
            return mCurrentValue;
        }

        public void setCurrentValue(float currentValue) {
            mCurrentValue = currentValue;
        }

        public int getDecimalPlaces() {
            return mDecimalPlaces;
        }

        public void setDecimalPlaces(int decimalPlaces) {
            mDecimalPlaces = decimalPlaces;
        }

        public MCareButton getCounterView() {
            return mCounterView;
        }

        public void setCounterView(MCareButton counterView) {
            mCounterView = counterView;
        }

        public int getCounterImageId() {
            return mCounterImageId;
        }

        public void setCounterImageId(int counterImageId) {
            mCounterImageId = counterImageId;
        }

        public CounterData getCounter() {
            return mCounter;
        }

        public void setCounter(CounterData counter) {
            mCounter = counter;
        }
    }

    private void bringGaugeToFront() {
        AppLogger.debug(LogCategory.UI, "Main gauge brought to front");

        View v_parent = (View) mGaugeView.getParent();
        // The gauge's parent is raised first and then the orb buttons, so the counters stay above
        // the gauge and the add-on button drops behind it.
        v_parent.bringToFront();

        for (MCareButton mCareButton : mOrbCountersButtons) {
            mCareButton.bringToFront();
        }

    }

    /**
     * Applies one alpha to the gauge, its three texts and the add-on button: 0.5 for a locked
     * counter and 1 otherwise.
     */
    private void setLockedViewsAlpha(float f) {
        mGaugeTopTextView.setAlpha(f);
        mGaugeBottomTextView.setAlpha(f);
        mGaugeCenterTextView.setAlpha(f);
        mGaugeView.setAlpha(f);
        mAddonOrbButton.setAlpha(f);
    }

    public void setOnHomeViewClickListener(HomeViewListener homeViewClick){
        this.homeViewClick = homeViewClick;
    }

    /**
     * Interface that will notify the listener of the clicks in this view
     */
    public interface HomeViewListener {
        void onCounterSelected(CounterInfo counterInfo);
        void onLockClicked(CounterInfo counterInfo);
    }

    public int getLastOffsetY() {
        return mLastOffsetY;
    }

    public void setLastOffsetY(int myLastOffsetY) {
        this.mLastOffsetY = myLastOffsetY;
    }
}
