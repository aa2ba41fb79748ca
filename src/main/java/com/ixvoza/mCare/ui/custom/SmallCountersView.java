package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.geometry.BoundingCircle;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Circular gauge view for the selected counter, with orbiting buttons to switch between counters.
 */
public class SmallCountersView extends MetaballView {

    /**
     * Constants.
     */
    private static final int COUNTERS_ORB_MAX_ELEMENTS = 3;
    private static final float COUNTERS_ORB_MAGNITUDE_PERCENTAGE = 0.38f;
    private static final int COUNTERS_ORB_ANGLE_FIRST_ELEMENT_DEG = 170;
    private static final int COUNTERS_ORB_ANGLE_NEXT_ELEMENTS_OFFSET_DEG = 30;
    private static final int COUNTERS_ORB_MORE_ELEMENT_RES_ID = R.drawable.btn_circ_orb_white;
    private static final float INTRO_STATE_OBR_STROKE_WIDTH_DP = 6;
    private static final int INTRO_STATE_OBR_STROKE_MAX_ALPHA = 180;
    private static final int INTRO_STATE_OBR_FILL_MAX_ALPHA = 94;
    private static final int INTRO_STATE_OBR_COLOR = Color.WHITE;
    private static final int DATA_COUNTER_DECIMAL_PLACES = 2;
    public static final float LOADING_STATE_GAUGE_PERCENTAGE = 0.1f;
    public static final float LOADING_STATE_TEXT_ALPHA = 0.5f;

    /**
     * Main circular gauge.
     */
    protected CircularGaugeView mGaugeView;

    /** Holder widget for all gauge texts. **/
    protected LinearLayout mGaugeTextLayout;

    /** Top gauge text where the counter's upper label is displayed. **/
    protected MCareTextView mGaugeTopTextView;

    /** Center text field where counter value text is displayed. **/
    protected MCareTextView mGaugeCenterTextView;

    /** Custom unit label for center text field. **/
    protected MCareTextView mGaugeCenterTextUnitView;

    /** Bottom gauge text where the counter's lower label is displayed. **/
    protected MCareTextView mGaugeBottomTextView;

    /** More counters open button. **/
    protected MCareButton mMoreCountersButton;

    /**
     * View dimensions.
     */
    protected float mWidth;
    protected float mHeight;
    protected float mCenterX;
    protected float mCenterY;
    protected float mDiameter;

    /**
     * List of the counter view info.
     */
    protected List<CounterInfo> mCountersInfo;

    /**
     * Currently selected counter index.
     */
    protected int mCurrentCounterIndex;

    /** Currently loading animations indicator toggle. **/
    protected volatile boolean mIsLoadingStateActive;

    /**
     * Currently playing intro animation flag.
     */
    protected volatile boolean mIsPlayingIntroAnimation;

    /**
     * List of intro animation orbs.
     */
    protected List<BoundingCircle> mIntroAnimationOrbList;

    /**
     * Intro orb paint.
     */
    protected Paint mIntroAnimationOrbStrokePaint;
    protected Paint mIntroAnimationOrbFillPaint;

    /**
     * Intro orb paint stroke width.
     */
    protected int mIntroAnimationOrbStrokeWidth;

    /**
     * Intro animator: gauge scale in followed by the gauge value change.
     */
    private AnimatorSet mIntroAnimator;

    /**
     * Animator for the circle part when changing between counters.
     */
    private ValueAnimator mGaugeValueCircleChangeAnimator;

    /**
     * Animator for the center gauge value when changing between counters.
     */
    private ValueAnimator mGaugeValueTextChangeAnimator;

    /**
     * The rejoined animator set for the circle and center gauge value.
     */
    private AnimatorSet mGaugeValueChangeAnimator;

    /**
     * Animator for the initial gauge scale in.
     */
    private ValueAnimator mIntroGaugeScaleInAnimator;

    /** Loading state animators: gauge rotation and text fade. **/
    private ValueAnimator mLoadingStateRotateAnimator;
    private ValueAnimator mLoadingStateTextFadeAnimator;

    /**
     * Listener for the current selected counter.
     */
    protected OnCounterSelectedListener mOnCounterSelectedListener;

    /** Listener for the counter click event. **/
    private OnClickListener mOnCounterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int counterIndex = (Integer)v.getTag();
            // The "more" button carries tag COUNTERS_ORB_MAX_ELEMENTS, so clicking it never
            // changes the selected counter here.
            if(counterIndex < COUNTERS_ORB_MAX_ELEMENTS) {
                setCurrentCounter(counterIndex);
            }
        }
    };

    /** Listeners for intro in animation. **/
    private ValueAnimator.AnimatorUpdateListener mIntroGaugeScaleInAnimatorUpdate =  new ValueAnimator.AnimatorUpdateListener() {

        private long mOvershootStartTime = -1;
        private static final float TEXT_FADE_IN_START_DELAY_FRACTION = 0.6f;
        private float mPlaceholderOrbMoveStartStep = -1;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            animation.getAnimatedFraction();
            final float gaugeViewScale = (Float) animation.getAnimatedValue();
            mGaugeView.setAlpha(Math.min(1f, gaugeViewScale));
            mGaugeView.setScaleX(gaugeViewScale);
            mGaugeView.setScaleY(gaugeViewScale);
            mGaugeTextLayout.setScaleX(gaugeViewScale);
            mGaugeTextLayout.setScaleY(gaugeViewScale);

            // fade in gauge texts when gauge size is visible
            if(gaugeViewScale > 1f) {
                mGaugeTextLayout.setAlpha(1f);
            } else if(gaugeViewScale >= TEXT_FADE_IN_START_DELAY_FRACTION) {
                // Text alpha rises linearly over scales 0.6 to 1. A scale of 0.8 gives (0.8 - 0.6)
                // / 0.4 = 0.5.
                mGaugeTextLayout.setAlpha((gaugeViewScale - TEXT_FADE_IN_START_DELAY_FRACTION) / (1f - TEXT_FADE_IN_START_DELAY_FRACTION));
            } else {
                mGaugeTextLayout.setAlpha(0);
            }

            // if orb list is ready
            if(!CollectionUtils.isEmpty(mIntroAnimationOrbList)) {
                final float gaugeViewRadius = mGaugeView.mRadius * gaugeViewScale;
                for(int i = 0; i < mIntroAnimationOrbList.size(); i++) {
                    // Orb i is paired with counter i. This holds because setCounters gives views
                    // only to the leading counters, and playIntroAnimation builds orbs only for
                    // counters that have views.
                    final MCareButton orbFromCounter = mCountersInfo.get(i).getCounterView();
                    final BoundingCircle currentOrb = mIntroAnimationOrbList.get(i);
                    // The radius is re-read from the button's measured size on every frame, which
                    // undoes the shrink applied on earlier frames.
                    currentOrb.radius = Math.min(orbFromCounter.getMeasuredHeight(), orbFromCounter.getMeasuredWidth()) / 2;
                    // While the gauge is still smaller than this orb, the orb is collapsed onto
                    // the gauge: it sits at the view center with the gauge's current radius. The
                    // scale of that frame is remembered as the point from which the orb later
                    // moves out. At scale 0 the gauge radius is 0, so this branch always runs on
                    // the first frame and the start step is set before the else branch uses it.
                    if(currentOrb.radius >= gaugeViewRadius) {
                        // new step
                        mPlaceholderOrbMoveStartStep = gaugeViewScale;
                        // move to animation end position (circle replacement)
                        currentOrb.radius = gaugeViewRadius;
                        currentOrb.centerX = mCenterX;
                        currentOrb.centerY = mCenterY;
                    } else {
                        // Maps the remaining scale range onto 0..1 for the outward move. With a
                        // start step of 0.4 and a scale of 0.7, (0.7 - 0.4) / 0.6 = 0.5, so the
                        // orb is halfway from the center to its button. The overshoot pushes the
                        // fraction past 1, so it is capped.
                        float moveFraction = (gaugeViewScale - mPlaceholderOrbMoveStartStep) / (1f - mPlaceholderOrbMoveStartStep);
                        moveFraction = Math.min(1f, moveFraction);
                        float orbCenterX = orbFromCounter.getX() + currentOrb.radius;
                        float orbCenterY = orbFromCounter.getY() + currentOrb.radius;
                        currentOrb.centerX = mCenterX + (orbCenterX - mCenterX) * moveFraction;
                        currentOrb.centerY = mCenterY + (orbCenterY - mCenterY) * moveFraction;
                    }
                }
                invalidate();
            }

            // if placeholder orbs or gauge showing phase is done
            if(gaugeViewScale >= 1f) {
                // Records the play time of the first frame at or past full scale. The overshoot
                // phase runs from there to the end of the animator, and the time is reset to -1
                // whenever the scale drops back below 1.
                if(mOvershootStartTime == -1) {
                    mOvershootStartTime = animation.getCurrentPlayTime();
                }
                double currentPlayTime = animation.getCurrentPlayTime() - mOvershootStartTime;
                double duration = animation.getDuration() - mOvershootStartTime;
                // The fraction of the overshoot phase that has elapsed. With a duration of 1000 ms
                // and the overshoot starting at 600 ms, a play time of 800 ms gives (800 - 600) /
                // (1000 - 600) = 0.5.
                float fadeCompensation = Math.min((float) (currentPlayTime / duration), 1);
                // hide && show corresponding ui
                for(CounterInfo counter : mCountersInfo) {
                    if (counter.getCounterView() != null) {
                        counter.getCounterView().setAlpha(fadeCompensation);
                    }
                }
                if (mMoreCountersButton != null) mMoreCountersButton.setAlpha(fadeCompensation);
                // The placeholder orbs fade out at the same rate as the real buttons fade in, so
                // the orbs cross-fade into the buttons.
                mIntroAnimationOrbStrokePaint.setAlpha((int) ((1f - fadeCompensation) * INTRO_STATE_OBR_STROKE_MAX_ALPHA));
                mIntroAnimationOrbFillPaint.setAlpha((int) ((1f - fadeCompensation) * INTRO_STATE_OBR_FILL_MAX_ALPHA));
            } else {
                mOvershootStartTime = -1;
            }

            // init visibility of gauge
            if(gaugeViewScale == 0f) {
                // initialization for intro
                mGaugeView.setVisibility(VISIBLE);
                mGaugeTextLayout.setVisibility(VISIBLE);
            } else if(gaugeViewScale > 1f) {
                // initialization after intro
                for(CounterInfo counter : mCountersInfo) {
                    if (counter.getCounterView() != null) {
                        counter.getCounterView().setVisibility(VISIBLE);
                    }
                }
                if (mMoreCountersButton != null) mMoreCountersButton.setVisibility(VISIBLE);
            }
        }
    };

    /** Listener that clears the intro orb list and resumes the loading state when the intro ends. **/
    private Animator.AnimatorListener mIntroAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the orb list stops onDraw from drawing placeholder orbs. Loading-state
            // animations requested while the intro played were deferred, and they are started here
            // instead.
            mIsPlayingIntroAnimation = false;
            mIntroAnimationOrbList = null;
            if(mIsLoadingStateActive) {
                // set infinite repeat and start state texts
                mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mLoadingStateRotateAnimator.start();
                mLoadingStateTextFadeAnimator.start();
                mGaugeValueChangeAnimator.start();
            } else if(mGaugeCenterTextView.getAlpha() < 1f) {
                // fade texts back in when loading ended during the intro
                mLoadingStateTextFadeAnimator.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    
    /** Listener for the loading state rotate animator. **/
    private Animator.AnimatorListener mLoadingStateRotateAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /** Listeners for value change on counter change. **/
    private ValueAnimator.AnimatorUpdateListener mGaugeValueCircleChangeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        
        private float mGaugeValueFromPoint;
        private float mGaugeValueToPoint;
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float deformFraction = animation.getAnimatedFraction();
            // Start and target are captured only on the first frame. Later frames interpolate
            // between these snapshots, so restarting the animator is the way to pick up a new
            // counter.
            if(deformFraction == 0f) {
                mGaugeValueFromPoint = mGaugeView.getCurrentValue();
                if(mIsLoadingStateActive && !mIsPlayingIntroAnimation) {
                    // In the loading state the gauge shrinks to a fixed 10% arc instead of showing
                    // the counter's value.
                    mGaugeValueToPoint = LOADING_STATE_GAUGE_PERCENTAGE;
                } else {
                    CounterInfo counterInfo = mCountersInfo.get(mCurrentCounterIndex);
                    if (counterInfo.isUnlimited()) {
                        mGaugeView.setShowEndTriangle(false);
                        mGaugeView.setShowStartCircle(false);
                        mGaugeView.setFilledStrokeWidth(0f);
                        mGaugeView.setCurrentValue(0f);
                        mGaugeValueToPoint = 0f;
                    } else {
                        // Brings back the arc, triangle and circle that an unlimited counter hid.
                        mGaugeView.resetParameters();
                        mGaugeValueToPoint = counterInfo.getCurrentValue() / counterInfo.getMaxValue();
                        // A maximum of zero can produce NaN, for example 0 / 0. In that case the
                        // gauge falls back to empty.
                        if(Float.isNaN(mGaugeValueToPoint) || Float.isInfinite(mGaugeValueToPoint)) {
                            mGaugeValueToPoint = 0f;
                            AppLogger.debug(AppLogger.LogCategory.MCARE, "Counter's maximum value is zero [Type: " + counterInfo.getUsageDataType() + "]");
                        }
                    }
                }
            }
            mGaugeView.setVisibility(VISIBLE);
            // Negative targets are clamped, so the arc never goes below empty.
            mGaugeValueToPoint = Math.max(mGaugeValueToPoint, 0f);
            float totalValue = mGaugeValueFromPoint - mGaugeValueToPoint;
            // With a start of 0.8, a target of 0.2 and a fraction of 0.25, the value is 0.2 + 0.6
            // * 0.75 = 0.65.
            final float value = mGaugeValueToPoint + (totalValue * (1f - deformFraction));
            if (mGaugeView.getCurrentValue() != value) {
                mGaugeView.setCurrentValue(value);
            }
        }
    };
    private ValueAnimator.AnimatorUpdateListener mGaugeValueTextChangeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {

        private float mCounterTargetValue;
        private float mCounterStartingValue;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float deformFraction = animation.getAnimatedFraction();
            if(deformFraction == 0f) {
                CounterInfo counterInfo = mCountersInfo.get(mCurrentCounterIndex);
                mCounterTargetValue = counterInfo.getCurrentValue();
                // The text starts from the gauge's current fraction scaled by the new counter's
                // maximum. A gauge at 0.5 with a maximum of 2048 starts the text at 1024.
                mCounterStartingValue = mGaugeView.getCurrentValue() * counterInfo.getMaxValue();
            }
            final float totalValue = mCounterTargetValue - mCounterStartingValue;
            if(totalValue < 0) {
                setGaugeCenterText( mCounterTargetValue - (totalValue * (1f - deformFraction)));
            } else {
                setGaugeCenterText(mCounterStartingValue + (totalValue * deformFraction));
            }
        }
    };

    /** Loading state text fade effect animator listener. **/
    private ValueAnimator.AnimatorUpdateListener mLoadingStateTextFadeAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            final float deformFraction = animator.getAnimatedFraction();
            float alphaValue;
            // Entering the loading state fades the texts from 1 down to 0.5. Leaving it fades them
            // from 0.5 back up to 1. The same animator serves both directions by reading the flag.
            if(mIsLoadingStateActive) {
                alphaValue = 1 - deformFraction * LOADING_STATE_TEXT_ALPHA;
            } else {
                alphaValue = 1 - (1 - deformFraction) * LOADING_STATE_TEXT_ALPHA;
            }
            mGaugeTopTextView.setAlpha(alphaValue);
            mGaugeBottomTextView.setAlpha(alphaValue);
            mGaugeCenterTextUnitView.setAlpha(alphaValue);
            mGaugeCenterTextView.setAlpha(alphaValue);
        }
    };

    /** Custom rotate animator update listener. **/
    private ValueAnimator.AnimatorUpdateListener mOnLoadingStateRotateAnimatorUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (Float) animation.getAnimatedValue();
            // Spins the gauge start position through almost a full turn per cycle, driven by the
            // animator's interpolated 0..1 value.
            mGaugeView.setStartPosition(fraction * 359f);
        }
    };

    /** Metaball describing the gauge view circle. **/
    protected Metaball mGaugeViewMetaball = new Metaball() {

        // One instance is reused and overwritten on every getBoundingCircle call, so callers must
        // not keep the returned object.
        protected BoundingCircle mBoundingCircle = new BoundingCircle(0f, 0f, 0f);

        @Override
        public BoundingCircle getBoundingCircle() {
            // The circle is inset by 6.5 dp from half the gauge's smaller side.
            float radius = Math.min(mGaugeView.getWidth(), mGaugeView.getHeight()) / 2f
                    - DisplayUtils.dpToPx(getContext(), 6.5f);
            mBoundingCircle.centerX = mCenterX;
            mBoundingCircle.centerY = mCenterY;
            mBoundingCircle.radius = radius;
            return mBoundingCircle;
        }

        @Override
        public int getColor() {
            return Color.WHITE;
        }

        @Override
        public void onConnectionInit(MetaballView metaballView, MetaballView.Connection connection, Metaball otherMetaball) {
        }

        @Override
        public void onConnectionStatusChanged() {
        }
    };

    /**
     * Default constructor.
     * @param context
     */
    public SmallCountersView(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    /**
     * Default constructor.
     * @param context
     * @param attrs
     */
    public SmallCountersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    /**
     * Default constructor.
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SmallCountersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context, attrs, defStyleAttr, 0);
    }

    /**
     * For versions with API 21+.
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmallCountersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * View initialization.
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // An index of -1 means that no counter is selected. setCounters and setCurrentCounter
        // depend on this meaning.
        mCountersInfo = null;
        mCurrentCounterIndex = -1;
        mIsLoadingStateActive = false;
        mIsPlayingIntroAnimation = false;

        mIntroAnimationOrbList = null;

        /** Disable hardware acceleration below API 18. */
        if (Build.VERSION.SDK_INT < 18) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /** Inflate XML layout. */
        LayoutInflater.from(context).inflate(R.layout.view_small_counter, this, true);

        mGaugeView = (CircularGaugeView) findViewById(R.id.view_home_counter_circle_gauge);
        mGaugeTextLayout = (LinearLayout) findViewById(R.id.view_home_counter_circle_text_wrapper);
        mGaugeTopTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_top_text);
        mGaugeCenterTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_center_text);
        mGaugeCenterTextUnitView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_center_text_unit);
        mGaugeBottomTextView = (MCareTextView) findViewById(R.id.view_home_counter_circle_value_bottom_text);

        mMoreCountersButton = null;

        // A ViewGroup skips onDraw unless this flag is cleared. The intro orbs are drawn in
        // onDraw.
        setWillNotDraw(false);

        // The gauge stays hidden until the intro or a value change animation makes it visible.
        mGaugeView.setVisibility(INVISIBLE);

        // intro state orb config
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

        // animations initialization
        initializeAnimations(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /** Read measure specs parameters. */
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        /** Start with zero values. */
        int measuredWidth = 0;
        int measuredHeight = 0;

        /** Set defaults, based on measure specs modes. */
        boolean widthDefined = false;
        boolean heightDefined = false;

        // An exact dimension is taken as given. The other dimension copies it, capped by the
        // parent when that side is AT_MOST. With an exact height of 300 and a width AT_MOST 250,
        // the width becomes 250. If neither side is exact, both stay 0.
        if (parentHeightMode == MeasureSpec.EXACTLY) {
            measuredHeight = parentHeight;
            heightDefined = true;
        }

        if (parentWidthMode == MeasureSpec.EXACTLY) {
            measuredWidth = parentWidth;
            widthDefined = true;
        }

        if (heightDefined && !widthDefined) {
            if (parentWidthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredHeight, parentWidth);
            } else {
                measuredWidth = measuredHeight;
            }
        } else if (!heightDefined && widthDefined) {
            if (parentHeightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredWidth, parentHeight);
            } else {
                measuredHeight = measuredWidth;
            }
        }

        /** Set view's measures. */
        setMeasuredDimension(measuredWidth, measuredHeight);

        /** Make sure base view stays square. */
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

        /** Ready width, height and center. */
        this.mWidth = this.getWidth();
        this.mHeight = this.getHeight();
        // Integer division: a measured width of 301 puts the center at 150.
        this.mCenterX = measuredWidth / 2;
        this.mCenterY = measuredHeight / 2;
        this.mDiameter = Math.min(measuredWidth, measuredHeight);
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Orbs are drawn before super.onDraw, so whatever the base view draws appears on top of
        // them.
        if (mIntroAnimationOrbList != null) {
            // draw intro animation orb info circles
            for (int i = 0; i < mIntroAnimationOrbList.size(); i++) {
                BoundingCircle info = mIntroAnimationOrbList.get(i);
                if(i == mCurrentCounterIndex) {
                    // Only the selected counter's orb is filled. The fill is inset by the full
                    // stroke width so that it sits inside the stroke.
                    canvas.drawCircle(info.centerX, info.centerY, info.radius - mIntroAnimationOrbStrokeWidth, mIntroAnimationOrbFillPaint);
                }
                // Insetting by half the stroke width keeps the whole stroke inside the orb's
                // radius.
                canvas.drawCircle(info.centerX, info.centerY, info.radius - mIntroAnimationOrbStrokeWidth / 2, mIntroAnimationOrbStrokePaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        return ret;
    }

    /**
     * Update current counters with the data from the given list.
     * @param countersInfo New counters.
     */
    public void setCounters(List<CounterInfo> countersInfo) {

        /** Check counter info data. */
        if (CollectionUtils.isEmpty(countersInfo)) {
            // Rejects null or empty lists. Every later step assumes at least one counter.
            throw new IllegalArgumentException("countersInfo must contain valid data.");
        }

        /** Purge current counters. */
        if (!CollectionUtils.isEmpty(mCountersInfo)) {
            for (CounterInfo counterInfo : mCountersInfo) {
                // Counter views from the previous list are removed before the new ones are
                // inflated.
                this.removeView(counterInfo.getCounterView());
            }
        }
        if (mMoreCountersButton != null) {
            this.removeView(mMoreCountersButton);
        }

        /** Generate new views. */
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        OrbitLayout.LayoutParams layoutParams;
        MCareButton counterView;
        // Orbit buttons exist only when there is more than one counter. A single counter keeps a
        // null view, and the intro then has no orbs.
        if (countersInfo.size() > 1) {

            /** Generate as many counters as we can. */
            for (int i = 0; ((i < countersInfo.size()) && (i < COUNTERS_ORB_MAX_ELEMENTS)); i++) {

                /** Get current counter info. */
                CounterInfo counterInfo = countersInfo.get(i);

                /** Generate current counter view. */
                counterView = (MCareButton) layoutInflater.inflate(R.layout.view_home_counter_text_orb, this, false);

                /** Add current counter view. */
                this.addView(counterView);

                /** Set current counter position and properties. */
                layoutParams = (OrbitLayout.LayoutParams) counterView.getLayoutParams();
                layoutParams.orbitMagnitudePercentage = COUNTERS_ORB_MAGNITUDE_PERCENTAGE;
                // Buttons sit at 170, 140 and 110 degrees. The "more" button continues the same
                // spacing at 80 degrees.
                layoutParams.orbitAngleDeg = COUNTERS_ORB_ANGLE_FIRST_ELEMENT_DEG - (i * COUNTERS_ORB_ANGLE_NEXT_ELEMENTS_OFFSET_DEG);

                /** Set current counter data. */
                counterView.setBackgroundResource(counterInfo.getCounterImageId());
                // The tag is the counter index, and mOnCounterClickListener reads it back.
                counterView.setTag(i);
                counterView.setOnClickListener(mOnCounterClickListener);
                counterInfo.setCounterView(counterView);
            }
        }

        /** If we still have more counters, use special "more" counter. */
        if (countersInfo.size() > COUNTERS_ORB_MAX_ELEMENTS) {

            /** Generate current counter view. */
            mMoreCountersButton = (MCareButton) layoutInflater.inflate(R.layout.view_home_counter_text_orb, this, false);
            mMoreCountersButton.setBackgroundResource(COUNTERS_ORB_MORE_ELEMENT_RES_ID);
            mMoreCountersButton.setTag(COUNTERS_ORB_MAX_ELEMENTS);
            mMoreCountersButton.setOnClickListener(mOnCounterClickListener);

            /** Add current counter view. */
            this.addView(mMoreCountersButton);

            /** Set current counter position and properties. */
            layoutParams = (OrbitLayout.LayoutParams) mMoreCountersButton.getLayoutParams();
            layoutParams.orbitMagnitudePercentage = COUNTERS_ORB_MAGNITUDE_PERCENTAGE;
            layoutParams.orbitAngleDeg = COUNTERS_ORB_ANGLE_FIRST_ELEMENT_DEG - (COUNTERS_ORB_MAX_ELEMENTS * COUNTERS_ORB_ANGLE_NEXT_ELEMENTS_OFFSET_DEG);
        } else {
            mMoreCountersButton = null;
        }

        /** Set current counters. */
        mCountersInfo = countersInfo;

        // update index to current show counter, adjusting with smallest possible
        int newCounterIndex = mCurrentCounterIndex;
        // Clamps the previous index into the new list. An index of 2 with a two-counter list
        // becomes 1, and the initial -1 becomes 0.
        newCounterIndex = Math.max(0, Math.min(mCountersInfo.size() - 1, newCounterIndex));

        /** Set current counter view visible and hide others. */
        if(newCounterIndex == mCurrentCounterIndex) {
            // Without this reset, setCurrentCounter would return early when the index is
            // unchanged, and the labels and gauge would keep the old list's data.
            mCurrentCounterIndex = -1; // allow gauge to be setup with new info
        }
        setCurrentCounter(newCounterIndex);
    }

    /**
     * View selected counter.
     * @param counterIndex Counter to be selected.
     */
    public void setCurrentCounter(final int counterIndex) {

        /** Check counter index. */
        if ((counterIndex < 0) || (counterIndex >= mCountersInfo.size())) {
            throw new IllegalArgumentException("counterIndex must be a valid counter index.");
        }

        // Selecting the already-selected counter does nothing: no labels are set, no listener is
        // called and no animation runs.
        if(mCurrentCounterIndex == counterIndex) {
            return;
        }

        /** Get current and previous counter. */
        final CounterInfo counter = mCountersInfo.get(counterIndex);
        final CounterInfo previousCounter = ((mCurrentCounterIndex >= 0) && (mCurrentCounterIndex < mCountersInfo.size())) ? mCountersInfo.get(mCurrentCounterIndex) : null;

        if (counter.getCounterView() != null) {
            counter.getCounterView().setSelected(true);
        }
        if (previousCounter != null && previousCounter.getCounterView() != null) {
            previousCounter.getCounterView().setSelected(false);
        }

        this.mCurrentCounterIndex = counterIndex;

        /** Change gauge labels. */
        String upperLabelText = counter.getUpperLabelText();
        if(!StringUtils.isBlank(upperLabelText)) {
            mGaugeTopTextView.setText(upperLabelText);
            mGaugeTopTextView.setVisibility(VISIBLE);
        } else {
            mGaugeTopTextView.setVisibility(GONE);
        }

        mGaugeBottomTextView.setText(counter.getLowerLabelText());
        setGaugeCenterText(counter.getCurrentValue());

        /** Notify the selection listener. */
        if (mOnCounterSelectedListener != null) {
            mOnCounterSelectedListener.onSelectedCounter(counter);
        }

        // During loading or the intro, the value animation is deferred, because those flows start
        // the value change themselves.
        if (!mIsLoadingStateActive && !mIsPlayingIntroAnimation) {
        /** Run update animations. */
            post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first makes the restart begin at fraction 0, so both update
                    // listeners take new snapshots for the new counter.
                    mGaugeValueChangeAnimator.cancel();
                    mGaugeValueChangeAnimator.start();
                }
            });
        }
    }

    /**
     * Start initialization animation, usually performed after a counters are ready.
     */
    public void playIntroAnimation() {
        // schedule intro state for next ui thread loop and ensure ui thread
        mIsPlayingIntroAnimation = true;
        post(new Runnable() {
            @Override
            public void run() {

                // cancel current animations
                mIntroAnimator.cancel();
                mGaugeValueChangeAnimator.cancel();
                mGaugeValueCircleChangeAnimator.cancel();
                mGaugeValueTextChangeAnimator.cancel();
                mLoadingStateRotateAnimator.cancel();
                mLoadingStateTextFadeAnimator.cancel();
                mIsPlayingIntroAnimation = true;

                // restore intro orb paints
                mIntroAnimationOrbStrokePaint.setAlpha(INTRO_STATE_OBR_STROKE_MAX_ALPHA);
                mIntroAnimationOrbFillPaint.setAlpha(INTRO_STATE_OBR_FILL_MAX_ALPHA);

                // init orb transition info
                if (!CollectionUtils.isEmpty(mCountersInfo)) {
                    // Orb positions come from the buttons' measured size and position, so this
                    // needs a completed layout.
                    mIntroAnimationOrbList = new LinkedList<>();
                    for (CounterInfo counter : mCountersInfo) {
                        if (counter.getCounterView() != null) {
                            BoundingCircle info = new BoundingCircle(0f, 0f, 0f);
                            info.radius = Math.min(counter.getCounterView().getMeasuredHeight(), counter.getCounterView().getMeasuredWidth()) / 2;
                            info.centerX = counter.getCounterView().getX() + info.radius;
                            info.centerY = counter.getCounterView().getY() + info.radius;
                            mIntroAnimationOrbList.add(info);
                        }
                    }
                }

                // prepare view for transition
                mGaugeView.setVisibility(INVISIBLE);
                mGaugeTextLayout.setVisibility(INVISIBLE);
                for (CounterInfo counter : mCountersInfo) {
                    if (counter.getCounterView() != null) {
                        counter.getCounterView().setVisibility(INVISIBLE);
                    }
                }
                if (mMoreCountersButton != null) mMoreCountersButton.setVisibility(INVISIBLE);

                setVisibility(VISIBLE);

                // init gauge values
                CounterInfo counter = mCountersInfo.get(mCurrentCounterIndex);
                mGaugeView.setStartPosition(0f);
                // The gauge starts full, so the value change that follows the scale-in animates it
                // down to the counter's fraction.
                mGaugeView.setCurrentValue(1f);
                setGaugeCenterText(counter.getCurrentValue());

                // start intro anims
                mIntroAnimator.start();
            }
        });
    }

    /**
     * Allows for marking counters that change state.
     * @param loadingStateOn Marks loading state UI on / off.
     */
    public void setLoadingState(boolean loadingStateOn) {
        // Repeated calls with the same state do nothing, so the text fade never runs twice in the
        // same direction.
        if(mIsLoadingStateActive == loadingStateOn) {
            return;
        }
        mIsLoadingStateActive = loadingStateOn;
        if (!mIsPlayingIntroAnimation && loadingStateOn) {
            // set infinite repeat and start state texts
            mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mLoadingStateRotateAnimator.start();
            mLoadingStateTextFadeAnimator.start();
            if (mCurrentCounterIndex >= 0) {
                mGaugeValueChangeAnimator.start();
            }
        } else if(!mIsPlayingIntroAnimation && !mIsLoadingStateActive){
            // unset repeat
            mLoadingStateRotateAnimator.setRepeatCount(0);
            mLoadingStateTextFadeAnimator.start();
            // Restarting the value change moves the gauge from the 10% loading arc back to the
            // counter's real fraction.
            if (mCurrentCounterIndex >= 0) {
                mGaugeValueChangeAnimator.start();
            }
        }
    }

    /**
     * Set the OnCounterSelectedListener parameter.
     * @param onCounterSelectedListener Listener to set.
     */
    public void setOnCounterSelectedListener(OnCounterSelectedListener onCounterSelectedListener) {
        mOnCounterSelectedListener = onCounterSelectedListener;
    }

    /**
     * Set custom value text to gauge info layout.
     * @param value Value to be set.
     */
    private void setGaugeCenterText(float value) {
        // Requires a valid selected counter, since the unit and decimal places come from it.
        CounterInfo counterInfo = mCountersInfo.get(mCurrentCounterIndex);
        String counterUnit = counterInfo.getUsageDataType();

        int currentVisibility = GONE;
        if(Float.isNaN(value)) {
            value = 0f;
        }

        float additionalDecimalPlaces = -1;
        int decimalPlaces = counterInfo.getDecimalPlaces();
        if(counterUnit != null) {
            if (counterInfo.isDataCounter()) {
                // Data values are taken as MB. Values of 1024 and above are shown in GB with
                // DATA_COUNTER_DECIMAL_PLACES decimals; for example, 1536 is shown as 1536 / 1024
                // = 1.5 GB. Smaller values use the counter's own decimal places.
                if (value >= 1024) {
                    counterUnit = "GB";
                    // The quotient is at least 1 here, so it can never equal the -1 marker that
                    // selects the raw value below.
                    additionalDecimalPlaces = value / 1024f;
                } else {
                    counterUnit = "MB";
                }
                if(!counterUnit.equalsIgnoreCase("MB")) {
                    decimalPlaces = DATA_COUNTER_DECIMAL_PLACES;
                }
                mGaugeCenterTextUnitView.setText(counterUnit);
                // The unit label is shown only when the bottom text does not already contain the
                // unit. Non-data counters and a null unit always leave it GONE.
                if (!mGaugeBottomTextView.getText().toString().contains(counterUnit)) {
                    currentVisibility = VISIBLE;
                }
            }
        }
        mGaugeCenterTextUnitView.setVisibility(currentVisibility);
        mGaugeCenterTextView.setText(StringUtils.formatDecimal((additionalDecimalPlaces == -1 ? value : additionalDecimalPlaces), decimalPlaces));
    }

    /**
     * Initialize custom animators.
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    private void initializeAnimations(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // time
        int nonInteractiveTime = getResources().getInteger(R.integer.tm_default_non_interactive_transition_time_ms);
        // interpolators
        Interpolator gaugeValueChangeDecelerateInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.decelerate_factor_3);
        Interpolator bouncyEndInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.overshoot_tension_2);

        mGaugeValueCircleChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGaugeValueCircleChangeAnimator.setDuration(nonInteractiveTime);
        mGaugeValueCircleChangeAnimator.setInterpolator(gaugeValueChangeDecelerateInterpolator);
        mGaugeValueCircleChangeAnimator.addUpdateListener(mGaugeValueCircleChangeAnimatorUpdate);

        mGaugeValueTextChangeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGaugeValueTextChangeAnimator.setDuration(nonInteractiveTime);
        mGaugeValueTextChangeAnimator.setInterpolator(gaugeValueChangeDecelerateInterpolator);
        mGaugeValueTextChangeAnimator.addUpdateListener(mGaugeValueTextChangeAnimatorUpdate);

        mGaugeValueChangeAnimator = new AnimatorSet();
        mGaugeValueChangeAnimator.playTogether(mGaugeValueCircleChangeAnimator, mGaugeValueTextChangeAnimator);

        mLoadingStateRotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        int loadingRotateAnimDuration = getResources().getInteger(R.integer.tm_view_home_loading_state_counters_rotation_duration_ms);
        mLoadingStateRotateAnimator.setDuration(loadingRotateAnimDuration);
        mLoadingStateRotateAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_view_home_loading_state_counters_rotation_interpolator));
        mLoadingStateRotateAnimator.addUpdateListener(mOnLoadingStateRotateAnimatorUpdate);
        mLoadingStateRotateAnimator.addListener(mLoadingStateRotateAnimatorListener);
        // Repeats without end from the start. setLoadingState lowers the count to 0 to let the
        // spin run out.
        mLoadingStateRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mLoadingStateTextFadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The loading text fade takes 600 ms in either direction.
        mLoadingStateTextFadeAnimator.setDuration(600);
        mLoadingStateTextFadeAnimator.addUpdateListener(mLoadingStateTextFadeAnimatorUpdate);

        mIntroGaugeScaleInAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The scale-in uses an overshoot interpolator, so its value goes past 1 before settling.
        // The intro listener relies on this for its overshoot phase.
        mIntroGaugeScaleInAnimator.setDuration(1000);
        mIntroGaugeScaleInAnimator.setInterpolator(bouncyEndInterpolator);
        mIntroGaugeScaleInAnimator.addUpdateListener(mIntroGaugeScaleInAnimatorUpdate);


        mIntroAnimator = new AnimatorSet();
        mIntroAnimator.play(mIntroGaugeScaleInAnimator);
        // The value change starts 1000 ms into the intro, which matches the end of the 1000 ms
        // scale-in.
        mIntroAnimator.play(mGaugeValueChangeAnimator).after(1000);
        mIntroAnimator.addListener(mIntroAnimatorListener);
    }

    /**
     * Listener for counter selection.
     */
    public interface OnCounterSelectedListener {

        /**
         * Called when a counter is selected.
         * @param counter New selected counter.
         */
        void onSelectedCounter(CounterInfo counter);
    }

    /**
     * Class holder for the data needed by each counter belonging to the group.
     */
    public static class CounterInfo {
        /**
         * The button view for the current counter.
         */
        protected MCareButton mCounterView;
        /**
         * The image ID for the counter image in the view's pad.
         */
        protected int mCounterImageId;
        /**
         * The current counter's usage data "type".
         */
        protected String mUsageDataType;
        /**
         * Text that appears on the counter button.
         */
        protected String mCounterButtonText;
        /**
         * Current counter's lower label text.
         */
        protected String mLowerLabelText;
        /**
         * Current counter's upper extra data label text. Optional.
         */
        protected String mUpperLabelText;
        /**
         * Current counter's unit of measure text.
         */
        protected String mUnitOfMeasure;
        /**
         * Current counter's maximum usable value.
         */
        protected float mMaxValue;
        /**
         * Current counter's minimum usable value.
         */
        protected float mMinValue;
        /**
         * Current counter's current usable value.
         */
        protected float mCurrentValue;
        /**
         * Whether the counter's current usable value increases or decreases in time.
         */
        protected boolean mIsIncreasing;
        /**
         * Whether the counter data has no usage limits.
         */
        protected boolean mIsUnlimited;

        protected int mDecimalPlaces;

        public boolean isDataCounter() {
            // Matching is case-insensitive, so both "data" and "DATA" take the MB/GB path in
            // setGaugeCenterText.
            return ("data".equalsIgnoreCase(mUsageDataType));
        }

        /**
         * Getter for the mCounterButtonText property.
         * @return The counter button's text.
         */
        public String getCounterButtonText() {
            return mCounterButtonText;
        }

        /**
         * Setter for the mCounterButtonText property.
         * @param counterButtonText The counter button's new text.
         */
        public void setCounterButtonText(String counterButtonText) {
            mCounterButtonText = counterButtonText;
        }

        /**
         * Getter for the mLowerLabelText property.
         * @return The current counter's lower label text.
         */
        public String getLowerLabelText() {
            return mLowerLabelText;
        }

        /**
         * Setter for the mLowerLabelText property.
         * @param lowerLabelText The current counter's lower label new text.
         */
        public void setLowerLabelText(String lowerLabelText) {
            mLowerLabelText = lowerLabelText;
        }

        /**
         * Getter for the mUpperLabelText property.
         * @return The current counter's upper label text.
         */
        public String getUpperLabelText() {
            return mUpperLabelText;
        }

        /**
         * Setter for the mUpperLabelText property.
         * @param upperLabelText The current counter upper label's new text.
         */
        public void setUpperLabelText(String upperLabelText) {
            mUpperLabelText = upperLabelText;
        }

        /**
         * Getter for the mMaxValue property.
         * @return The current counter's maximum usable value.
         */
        public float getMaxValue() {
            return mMaxValue;
        }

        /**
         * Setter for the mMaxValue property.
         * @param maxValue The current counter's new maximum usable value.
         */
        public void setMaxValue(float maxValue) {
            this.mMaxValue = maxValue;
        }

        /**
         * Getter for the mMinValue property.
         * @return The current counter's minimum usable value.
         */
        public float getMinValue() {
            return mMinValue;
        }

        /**
         * Setter for the mMinValue property.
         * @param minValue The current counter's new minimum usable value.
         */
        public void setMinValue(float minValue) {
            this.mMinValue = minValue;
        }

        /**
         * Getter for the mCurrentValue property.
         * @return The current counter's current usable value.
         */
        public float getCurrentValue() {
            return mCurrentValue;
        }

        /**
         * Setter for the mCurrentValue property.
         * @param currentValue The current counter's new usable value.
         */
        public void setCurrentValue(float currentValue) {
            this.mCurrentValue = currentValue;
        }

        /**
         * Getter for the mIsUnlimited property.
         * @return true if current counter has no usage limits
         */
        public boolean isUnlimited() {
            return mIsUnlimited;
        }

        /**
         * Setter for the mIsUnlimited property.
         * @param unlimited The current counter's usage limits property.
         */
        public void setUnlimited(boolean unlimited) {
            this.mIsUnlimited = unlimited;
        }

        public int getDecimalPlaces() {
            return mDecimalPlaces;
        }

        public void setDecimalPlaces(int decimalPlaces) {
            mDecimalPlaces = decimalPlaces;
        }

        /**
         * Getter for the mCounterView property.
         * @return Current counter view.
         */
        public MCareButton getCounterView() {
            return mCounterView;
        }

        /**
         * Setter for the mCounterView property.
         * @param counterView Current counter new view.
         */
        public void setCounterView(MCareButton counterView) {
            this.mCounterView = counterView;
        }

        /**
         * Getter for the mCounterImageId property.
         * @return The image ID for the counter image in the view's pad.
         */
        public int getCounterImageId() {
            return this.mCounterImageId;
        }

        /**
         * Setter for the mCounterImageId property.
         * @param counterImageId The current counter's image ID.
         */
        public void setCounterImageId(int counterImageId) {
            this.mCounterImageId = counterImageId;
        }

        /**
         * Getter for the mUsageDataType property.
         * @return The current counter's usage data "type".
         */
        public String getUsageDataType() {
            return this.mUsageDataType;
        }

        /**
         * Setter for the mUsageDataType property.
         * @param usageDataType The current counter's new usage data "type".
         */
        public void setUsageDataType(String usageDataType) {
            this.mUsageDataType = usageDataType;
        }

        /**
         * Getter for the mIsIncreasing property.
         * @return Whether the counter's current usable value increases or decreases in time.
         */
        public boolean isIncreasing() {
            return mIsIncreasing;
        }

        /**
         * Setter for the mIsIncreasing property.
         * @param isIncreasing The current counter's new value type "nature".
         */
        public void setIsIncreasing(boolean isIncreasing) {
            this.mIsIncreasing = isIncreasing;
        }

        public String getUnitOfMeasure() {
            return mUnitOfMeasure;
        }

        public void setUnitOfMeasure(String unitOfMeasure) {
            mUnitOfMeasure = unitOfMeasure;
        }
    }
}
