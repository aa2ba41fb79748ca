/*
 * Draws a translucent rounded background with a small speech leg behind an inflated title and
 * description block, and animates the whole view in. Construction inflates the layout, adds the
 * leg margin to the left padding and builds three value animators. setTitleText and
 * setDescriptionText fill in or hide the two texts. playIntroAnimation runs the animators
 * together, each after its own delay: the background animator stores its fraction in
 * mBackgroundAnimationStep, which onDraw turns into a thin pill growing rightward and then a panel
 * growing upward; the stripe animator scales a vertical stripe; the text animator fades and slides
 * the text block. The start and end of the set are reported to the analytics tracker when the host
 * context is a BaseActivity.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.ui.base.BaseActivity;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Voice of vodafone welcome view for Home page.
 *
 * <p>
 * This view consists of two main parts:
 *
 * 1) a solid wide colored path for background and speech leg
 *
 * 2) text layout with title and description
 *
 * All elements in background have rounded corners.
 */
public class HomeVoiceOfVodafoneWelcomeView extends LinearLayout {

    //region Defaults
    protected static final int DEFAULT_BACKGROUND_COLOR = 0xb4000000;
    /**
     * Upper bound on the corner radius once the background is tall; at smaller heights onDraw
     * clamps the radius to half the current height.
     */
    protected static final int DEFAULT_CORNER_RADIUS_DP = 20;
    //endregion

    //region Constants
    protected static final int DEFAULT_SPEECH_LEG_MARGIN_DP = 10; // Margin for speech arrow
    //endregion

    //region Views
    protected View mVerticalStripeView;
    /**
     * Wrapper holding both texts, so the text animator fades and moves title and description as
     * one unit.
     */
    protected LinearLayout mTextWrapperLayout;
    protected MCareTextView mTitleTextView;
    protected MCareTextView mDescriptionTextView;
    //endregion

    //region Custom drawing
    protected Path mBackgroundPath;
    /**
     * Fill paint for mBackgroundPath; its colour is copied from mBackgroundColor once at
     * initialization, so later changes to the field do not reach the paint.
     */
    protected Paint mBackgroundPaint;
    //endregion

    //region Custom params
    protected int mBackgroundColor;
    protected float mCornerRadiusPx;
    /**
     * Left inset where the background body begins; the speech leg is drawn inside this inset, and
     * the same amount is added to the left padding so children start past it.
     */
    protected float mSpeechLegMarginPx;
    /**
     * Read once in initializeLayout; when true at that point, the dismiss listener becomes the
     * view's click listener.
     */
    protected boolean mCloseOnTap;
    //endregion

    //region Animations
    protected final int ANIMATION_INTRO_VERTICAL_STRIPE_OFFSET_DP = 20;
    /**
     * Height of the thin pill drawn during the first background phase; half of it in px becomes
     * that pill's end radius.
     */
    protected final int ANIMATION_INTRO_BACKGROUND_START_HEIGHT_DP = 5;

    protected ValueAnimator mTextIntroAnimator;
    protected ValueAnimator mBackgroundIntroAnimator;
    protected ValueAnimator mStripeIntroAnimator;
    /**
     * Runs the three animators with independent start delays rather than one after another.
     */
    protected AnimatorSet mIntroAnimationSet;

    /**
     * Background progress from 0 to 1, where 1 means fully drawn. It starts at 1 so a view shown
     * without the intro draws its full background, and playIntroAnimation resets it to 0.
     */
    protected float mBackgroundAnimationStep;
    /**
     * Progress value where the background stops growing in width and starts growing in height,
     * e.g. 0.5 splits the run into two equal halves.
     */
    protected float mBackgroundAnimationSplitPoint;
    protected int mBackgroundStartHeightPx;
    protected int mBackgroundStartCornerRadiusPx;
    //endregion

    //region Listeners
    protected View.OnClickListener mOnDismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Do nothing
        }
    };
    //endregion

    //region Animation listeners
    protected ValueAnimator.AnimatorUpdateListener mOnBackgroundIntroAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Only stores the fraction; invalidate makes onDraw rebuild the whole path from it on
            // the next frame.
            mBackgroundAnimationStep = animation.getAnimatedFraction();
            invalidate();
        }
    };
    protected ValueAnimator.AnimatorUpdateListener mOnStripeIntroAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // Scale runs from 0 to 1 with the fraction. The stripe is made visible here because
            // playIntroAnimation hides it, so it appears only when its delayed animator actually
            // begins updating.
            mVerticalStripeView.setScaleY(fraction);
            if (mVerticalStripeView.getVisibility() != VISIBLE) {
                mVerticalStripeView.setVisibility(VISIBLE);
            }
        }
    };
    protected ValueAnimator.AnimatorUpdateListener mOnTextIntroAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {

        // Field initializers run after the superclass constructor, so getContext() is available
        // here; the offset is converted to px once per view.
        final float OFFSET_DP = DisplayUtils.dpToPx(getContext(), ANIMATION_INTRO_VERTICAL_STRIPE_OFFSET_DP);

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();

            // The offset shrinks to zero as the fraction rises: with a 20dp offset, fraction 0
            // places the text 20dp above its slot, 0.5 places it 10dp above, and 1 places it in
            // its slot.
            mTextWrapperLayout.setTranslationY(OFFSET_DP * -1f * (1f - fraction));

            mTextWrapperLayout.setAlpha(fraction);

            if (mTextWrapperLayout.getVisibility() != VISIBLE) {
                mTextWrapperLayout.setVisibility(VISIBLE);
            }
        }
    };
    /**
     * Brackets the whole set, so the start event fires when the set begins and the end event fires
     * after the last delayed animator finishes.
     */
    protected Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            Context context = getContext();
            // Only a context that is a BaseActivity supplies the page name, so the event is not
            // tracked in any other context.
            if (context instanceof BaseActivity) {
                TealiumTracker.trackAction(((BaseActivity) context).getPageName(), "voice of vodafone start");
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Context context = getContext();
            if (context instanceof BaseActivity) {
                TealiumTracker.trackAction(((BaseActivity) context).getPageName(), "voice of vodafone loaded");
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Do nothing
        }
    };
    //endregion

    public HomeVoiceOfVodafoneWelcomeView(Context context) {
        super(context);
        initializeLayout(context, null);
    }

    /**
     * Every constructor funnels into initializeLayout, so defaults, inflation and animators are
     * set up the same way however the view is created.
     */
    public HomeVoiceOfVodafoneWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeVoiceOfVodafoneWelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeVoiceOfVodafoneWelcomeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs);
    }

    /**
     * Pixel sizes must be computed before the padding and paint that use them. Padding is widened
     * once per construction, adding the leg margin to whatever left padding the attributes gave.
     */
    private void initializeLayout(Context context, AttributeSet attrs) {
        // Default values
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mCornerRadiusPx = DisplayUtils.dpToPx(context, DEFAULT_CORNER_RADIUS_DP);
        mSpeechLegMarginPx = DisplayUtils.dpToPx(context, DEFAULT_SPEECH_LEG_MARGIN_DP);

        // Inflate default layout from XML
        LayoutInflater.from(context).inflate(R.layout.view_home_voice_of_vodafone_welcome, this);

        // Retrieve graphical references
        mVerticalStripeView = findViewById(R.id.view_home_voice_of_vodafone_welcome_stripe);
        // The inflated layout must contain these ids with these types, otherwise the casts fail;
        // title and description are looked up inside the wrapper.
        mTextWrapperLayout = (LinearLayout) findViewById(R.id.view_home_voice_of_vodafone_welcome_text_wrapper);
        mTitleTextView = (MCareTextView) mTextWrapperLayout.findViewById(R.id.view_home_voice_of_vodafone_welcome_title);
        mDescriptionTextView = (MCareTextView) mTextWrapperLayout.findViewById(R.id.view_home_voice_of_vodafone_welcome_description);

        // Configure main layout for drawing
        setWillNotDraw(false);

        // Assure more space for the left round margin
        setPadding(getPaddingLeft() + (int) mSpeechLegMarginPx, getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Initialize drawing
        mBackgroundPath = new Path();
        // FILL with anti-aliasing gives smooth curved edges on the quadratic corners drawn in
        // onDraw.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(0f);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);

        if (mCloseOnTap) {
            setOnClickListener(mOnDismissClickListener);
        }

        // Initialize animations
        initializeAnimations(context, attrs);
    }

    /**
     * Empty text sets the view to GONE rather than INVISIBLE, so a missing title takes no vertical
     * space in the wrapper.
     */
    public void setTitleText(final CharSequence text) {
        if (!StringUtils.isEmpty(text)) {
            mTitleTextView.setVisibility(VISIBLE);
            mTitleTextView.setText(text);
        } else {
            mTitleTextView.setVisibility(GONE);
        }
    }

    public void setDescriptionText(final CharSequence text) {
        if (!StringUtils.isEmpty(text)) {
            mDescriptionTextView.setVisibility(VISIBLE);
            mDescriptionTextView.setText(text);
        } else {
            mDescriptionTextView.setVisibility(GONE);
        }
    }

    /**
     * Builds the animators and reads their timing from resources, so durations, delays and curves
     * can be tuned without code changes.
     */
    private void initializeAnimations(Context context, AttributeSet attrs) {
        mBackgroundAnimationStep = 1f;
        mBackgroundStartHeightPx = DisplayUtils.dpToPx(getContext(), ANIMATION_INTRO_BACKGROUND_START_HEIGHT_DP);
        // Half the start height, so the initial shape has fully round ends, a pill rather than a
        // rectangle.
        mBackgroundStartCornerRadiusPx = mBackgroundStartHeightPx / 2;

        Resources resources = getResources();

        int backgroundAnimationDuration = resources.getInteger(R.integer.tm_view_home_voice_intro_background_duration_ms);
        int stripeAnimationOffset = resources.getInteger(R.integer.tm_view_home_voice_intro_stripe_start_offset_ms);
        int stripeAnimationDuration = resources.getInteger(R.integer.tm_view_home_voice_intro_stripe_duration_ms);
        int textAnimationOffset = resources.getInteger(R.integer.tm_view_home_voice_intro_text_start_offset_ms);
        int textAnimationDuration = resources.getInteger(R.integer.tm_view_home_voice_intro_text_duration_ms);
        // With base and parent base of 1, a resource fraction such as 40% is read as 0.4.
        mBackgroundAnimationSplitPoint = resources.getFraction(R.fraction.tm_view_home_voice_intro_background_split_point, 1, 1);

        Interpolator backgroundInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_view_home_voice_intro_background_interpolator);
        Interpolator stripeInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_view_home_voice_intro_stripe_interpolator);
        Interpolator textInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_view_home_voice_intro_text_interpolator);

        mBackgroundIntroAnimator = new ValueAnimator();
        mBackgroundIntroAnimator.setDuration(backgroundAnimationDuration);
        // All three animators run from 0 to 1, and their listeners read the fraction rather than
        // the animated value.
        mBackgroundIntroAnimator.setFloatValues(0f, 1f);
        mBackgroundIntroAnimator.setInterpolator(backgroundInterpolator);
        mBackgroundIntroAnimator.addUpdateListener(mOnBackgroundIntroAnimatorUpdate);

        mStripeIntroAnimator = new ValueAnimator();
        mStripeIntroAnimator.setDuration(stripeAnimationDuration);
        mStripeIntroAnimator.setFloatValues(0f, 1f);
        mStripeIntroAnimator.setInterpolator(stripeInterpolator);
        mStripeIntroAnimator.addUpdateListener(mOnStripeIntroAnimatorUpdate);

        mTextIntroAnimator = new ValueAnimator();
        mTextIntroAnimator.setDuration(textAnimationDuration);
        mTextIntroAnimator.setFloatValues(0f, 1f);
        mTextIntroAnimator.setInterpolator(textInterpolator);
        mTextIntroAnimator.addUpdateListener(mOnTextIntroAnimatorUpdate);

        mIntroAnimationSet = new AnimatorSet();
        // The background starts at once; the stripe and the text start after their resource delays
        // in milliseconds, measured from the set's start.
        mIntroAnimationSet.play(mBackgroundIntroAnimator);
        mIntroAnimationSet.play(mStripeIntroAnimator).after(stripeAnimationOffset);
        mIntroAnimationSet.play(mTextIntroAnimator).after(textAnimationOffset);
        mIntroAnimationSet.addListener(mAnimatorListener);
    }

    public void playIntroAnimation() {
        // Reset before starting so frames drawn before the first animator update show no
        // background width.
        mBackgroundAnimationStep = 0f;
        setVisibility(VISIBLE);
        if (mIntroAnimationSet != null) {
            // Cancelling a running set makes the next start begin from scratch; Android also
            // delivers the set's end callback on cancel.
            mIntroAnimationSet.cancel();
        }
        // Hidden until their own animators reach their first update, so they do not flash during
        // the start delays.
        mVerticalStripeView.setVisibility(INVISIBLE);
        mTextWrapperLayout.setVisibility(INVISIBLE);
        mIntroAnimationSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        int visibleBackgroundWidth;
        int visibleBackgroundHeight;
        float visibleBackgroundHeightAnimationFraction;

        // First phase. Example: with split 0.5 and step 0.25, width is (0.25 / 0.5) × view width,
        // half the view, and height stays at the start height.
        if (mBackgroundAnimationStep < mBackgroundAnimationSplitPoint) {

            visibleBackgroundWidth = (int) ((mBackgroundAnimationStep / mBackgroundAnimationSplitPoint) * getWidth());

            visibleBackgroundHeight = mBackgroundStartHeightPx;

            float radiusY = visibleBackgroundHeight / 2;

            mBackgroundPath.reset();

            // Traces a pill along the bottom edge: the top edge, the right cap as two quadratic
            // curves meeting at the vertical midpoint, the bottom edge, then the left cap, which
            // starts at the leg margin.
            mBackgroundPath.moveTo(mBackgroundStartCornerRadiusPx + mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight);
            mBackgroundPath.lineTo(visibleBackgroundWidth - mBackgroundStartCornerRadiusPx, viewHeight - visibleBackgroundHeight);
            mBackgroundPath.quadTo(visibleBackgroundWidth, viewHeight - visibleBackgroundHeight, visibleBackgroundWidth, viewHeight - radiusY);
            mBackgroundPath.quadTo(visibleBackgroundWidth, viewHeight, visibleBackgroundWidth - mBackgroundStartCornerRadiusPx, viewHeight);
            mBackgroundPath.lineTo(mBackgroundStartCornerRadiusPx + mSpeechLegMarginPx, viewHeight);
            mBackgroundPath.quadTo(mSpeechLegMarginPx, viewHeight, mSpeechLegMarginPx, viewHeight - radiusY);
            mBackgroundPath.quadTo(mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight, mBackgroundStartCornerRadiusPx + mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight);
            mBackgroundPath.close();
        } else {

            visibleBackgroundWidth = viewWidth;
            // Second phase rescales the remaining progress to 0..1. Example: split 0.5 and step
            // 0.75 gives 0.5, so with a start height of 10px and a view 100px tall the height is
            // 10 + 0.5 × 90 = 55px.
            visibleBackgroundHeightAnimationFraction = (mBackgroundAnimationStep - mBackgroundAnimationSplitPoint) / (1 - mBackgroundAnimationSplitPoint);

            visibleBackgroundHeight = (int) (mBackgroundStartHeightPx + (visibleBackgroundHeightAnimationFraction * (viewHeight - mBackgroundStartHeightPx)));

            // Clamped so opposite corners cannot overlap while the panel is still short; the full
            // radius applies once the height reaches twice mCornerRadiusPx.
            float radius = Math.min(visibleBackgroundHeight / 2, mCornerRadiusPx);

            mBackgroundPath.reset();

            // A rounded rectangle anchored to the view's bottom edge, so it grows upward as its
            // height rises; the contour is left open, and a fill closes it implicitly.
            mBackgroundPath.moveTo(radius + mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight);
            mBackgroundPath.lineTo(visibleBackgroundWidth - radius, viewHeight - visibleBackgroundHeight);
            mBackgroundPath.quadTo(visibleBackgroundWidth, viewHeight - visibleBackgroundHeight, visibleBackgroundWidth, viewHeight - visibleBackgroundHeight + radius);
            mBackgroundPath.lineTo(visibleBackgroundWidth, viewHeight - radius);
            mBackgroundPath.quadTo(visibleBackgroundWidth, viewHeight, visibleBackgroundWidth - radius, viewHeight);
            mBackgroundPath.lineTo(radius + mSpeechLegMarginPx, viewHeight);
            mBackgroundPath.quadTo(mSpeechLegMarginPx, viewHeight, mSpeechLegMarginPx, viewHeight - radius);
            mBackgroundPath.lineTo(mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight + radius);
            mBackgroundPath.quadTo(mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight, radius + mSpeechLegMarginPx, viewHeight - visibleBackgroundHeight);

            // How far the leg tip reaches into the left margin: zero when the radius is at least
            // the margin, and for margin 10 with radius 4 it is 6, so the tip sits at x = 6.
            int diffX = (int) (mSpeechLegMarginPx - Math.min(mSpeechLegMarginPx, radius));

            // Separate contour for the speech leg: from inside the bottom-left corner it curves
            // down to the tip on the bottom edge and back up to the body's left edge, giving a
            // tail that points left.
            mBackgroundPath.moveTo(radius + mSpeechLegMarginPx, viewHeight - radius);
            mBackgroundPath.quadTo(radius + mSpeechLegMarginPx, viewHeight, diffX, viewHeight);
            mBackgroundPath.quadTo(mSpeechLegMarginPx, viewHeight, mSpeechLegMarginPx, viewHeight - radius);
            mBackgroundPath.close();
        }

        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
    }

    public void setLoadingState(boolean isLoading) {

    }
}
