/*
 * Shows one small round dot per page of an MCareViewPager and tints the dots to follow the user's
 * scrolling. The pager is found from the parent by resource ID when the view is attached, or is
 * passed in through setViewPager. In both cases the inner PageChangeListener is registered as the
 * page listener and as the data-set observer of the current adapter, and that adapter is held
 * through a WeakHolder. When the adapter's page count changes, updateIndicators adds or removes
 * dot views with a two-phase margin and alpha animation, and mActiveIndicators keeps the dots in
 * on-screen order so that update() can blend each dot's color from the drag position. Detaching
 * unregisters the page listener, the adapter-change listener and the data-set observer.
 */
package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.res.Styleable;
import com.ixvoza.mCare.ui.base.MCareViewPager;
import com.ixvoza.mCare.ui.base.ObservablePagerAdapter;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ColorBlender;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.WeakHolder;
import com.ixvoza.mCare.utils.compat.ShadowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page indicator for a ViewPager which draws its indicators in the shape of circles.
 * It also supports circular ViewPagers.
 */
public class CircularPagerIndicator extends LinearLayout implements MCareViewPager.OnAdapterChangeListener {

    /**
     * Length of the whole show or hide animation; each of its two phases takes half of it.
     */
    protected static final int DEFAULT_INDICATOR_ANIMATION_DURATION_RES_ID =
        R.integer.tm_default_non_interactive_transition_time_ms;

    /**
     * Color of a dot that is not highlighted; update() blends from this color toward the highlight
     * color.
     */
    protected static final int DEFAULT_INDICATOR_COLOR_RES_ID = R.color.PALETTE_Vodafone_Neutral_AF;
    protected static final int DEFAULT_INDICATOR_HIGHLIGHT_COLOR_RES_ID = R.color.PALETTE_Vodafone_Neutral_33;

    /**
     * Diameter of each dot, used for both its width and its height; the corner radius is half of
     * it, which turns the square into a circle.
     */
    protected static final float DEFAULT_INDICATOR_WIDTH_DP = 8;
    /**
     * Left margin between neighbouring dots once they are fully shown.
     */
    protected static final float DEFAULT_INDICATOR_MAX_INTERVAL_DP = 10;

    /**
     * Height carried by the spec that onMeasure builds when the layout params give no fixed
     * height.
     */
    protected static final float DEFAULT_MIN_HEIGHT_DP = 16;

    protected int mIndicatorAnimationDurationMs;

    protected int mIndicatorColor;
    protected int mIndicatorHighlightColor;

    protected int mIndicatorWidthPx;
    protected int mIndicatorMaxIntervalPx;

    /**
     * Dots in display order. Locking on this list guards changes to it and to the matching child
     * views. Dots that are fading out stay in the layout but have already left this list.
     */
    protected final List<View> mActiveIndicators = new ArrayList<View>(64);

    /**
     * Resource ID of the pager to look up on attach; -1 means none, and only values above zero
     * trigger the lookup.
     */
    protected int mViewPagerId;
    protected MCareViewPager mViewPager;
    protected PageChangeListener mViewPagerListener;

    /**
     * Weak reference to the adapter the listener is currently registered on; it is set and cleared
     * in updateAdapter and cleared in onDetachedFromWindow.
     */
    protected WeakHolder<PagerAdapter> mViewPagerAdapter;

    public CircularPagerIndicator(Context context) {
        super(context);
        initializeLayout(context, null, 0, 0);
    }

    public CircularPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CircularPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeLayout(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads defaults from resources first, then lets styled attributes override each one, so an
     * attribute that is absent keeps its default. The styleable is read only when attrs or a
     * default style is given.
     */
    private void initializeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        mViewPagerId = -1;

        mIndicatorColor = ContextCompat.getColor(context, DEFAULT_INDICATOR_COLOR_RES_ID);
        mIndicatorHighlightColor = ContextCompat.getColor(context, DEFAULT_INDICATOR_HIGHLIGHT_COLOR_RES_ID);

        mIndicatorWidthPx = DisplayUtils.dpToPx(context, DEFAULT_INDICATOR_WIDTH_DP);
        mIndicatorMaxIntervalPx = DisplayUtils.dpToPx(context, DEFAULT_INDICATOR_MAX_INTERVAL_DP);

        mViewPager = null;
        mViewPagerListener = new PageChangeListener();
        mViewPagerAdapter = null;

        mIndicatorAnimationDurationMs = getResources().getInteger(DEFAULT_INDICATOR_ANIMATION_DURATION_RES_ID);

        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {

            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.CircularPagerIndicator,
                    defStyleAttr, defStyleRes);

            // Styleable index 5 feeds the pager ID, 1 and 2 the normal and highlight colors, 4 the
            // dot width, 3 the interval and 0 the animation duration.
            mViewPagerId = ta.getResourceId(5, mViewPagerId);

            mIndicatorColor = ta.getColor(1, mIndicatorColor);
            mIndicatorHighlightColor = ta.getColor(2, mIndicatorHighlightColor);

            mIndicatorWidthPx = ta.getDimensionPixelSize(4, mIndicatorWidthPx);
            mIndicatorMaxIntervalPx = ta.getDimensionPixelSize(3, mIndicatorMaxIntervalPx);

            mIndicatorAnimationDurationMs = ta.getInt(0, mIndicatorAnimationDurationMs);

            // All reads are done before this point; the TypedArray must not be used after recycle.
            ta.recycle();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * When there are no layout params or the height is negative (MATCH_PARENT or WRAP_CONTENT),
     * the height spec becomes UNSPECIFIED with 16dp. The parent's height limit then no longer
     * applies, and the row takes its height from the dots and the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        ViewGroup.LayoutParams lp = getLayoutParams();

        if (lp == null || lp.height < 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.dpToPx(getContext(), DEFAULT_MIN_HEIGHT_DP),
                    MeasureSpec.UNSPECIFIED);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With a pager ID, only the direct parent's descendants are searched, and a missing parent or
     * pager throws. Without an ID, a pager set earlier through setViewPager is registered again,
     * restoring what onDetachedFromWindow removed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPagerId > 0) {

            ViewParent pp = getParent();

            if (!(pp instanceof ViewGroup)) {
                throw new IllegalStateException("Not attached to a parent ViewGroup.");
            }

            if (pp instanceof RecyclerScrollView) {
                mViewPager = (MCareViewPager) ((RecyclerScrollView) pp).findUnrecyclableViewById(mViewPagerId);
            } else {
                mViewPager = (MCareViewPager) ((ViewGroup) pp).findViewById(mViewPagerId);
            }

            if (mViewPager == null) {
                throw new IllegalStateException("MCareViewPager for ID not found [View ID: " + mViewPagerId + "]");
            }

            setViewPager(mViewPager);
        } else if (mViewPager != null) {
            setViewPager(mViewPager);
        }
    }

    /**
     * Keeps mViewPager, so the next attach can register again. Clearing mViewPagerAdapter means
     * that on reattach updateAdapter sees no old adapter and takes the animated path.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mViewPagerListener);
            mViewPager.setOnAdapterChangeListener(null);

            PagerAdapter adapter = WeakHolder.get(mViewPagerAdapter);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(mViewPagerListener);
                mViewPagerAdapter = null;
            }
        }
    }

    /**
     * Registers both listeners on the pager, then moves the data-set observer from the remembered
     * adapter to the pager's current one and resizes the dots.
     */
    public void setViewPager(@NonNull MCareViewPager viewPager) {

        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mViewPagerListener);
        mViewPager.setOnAdapterChangeListener(this);

        updateAdapter(WeakHolder.get(mViewPagerAdapter), mViewPager.getAdapter());
    }

    @Override
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        updateAdapter(oldAdapter, newAdapter);
    }

    /**
     * Moves the observer from the old adapter to the new one, then resizes the dots. Animation is
     * used only when there was no old adapter, so a first adapter animates its dots in, while a
     * swap between two adapters changes the count at once. When both adapters are null, the holder
     * is left unchanged.
     */
    protected void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {

        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mViewPagerListener);
            mViewPagerAdapter = null;
        }

        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(mViewPagerListener);
            mViewPagerAdapter = WeakHolder.of(newAdapter);
        }

        if (mViewPager != null) {
            updateIndicators(oldAdapter == null);
        }
    }

    /**
     * Makes the number of dots match adapter.getCount(). With no adapter, every dot is removed
     * with animation; otherwise dots are appended at the end or removed from the end, and the
     * colors are refreshed. Example: 3 dots and a count of 5 add dots at 3 and 4, while a count of
     * 1 removes index 2 and then index 1. When the counts are equal nothing happens, not even a
     * color refresh.
     */
    protected void updateIndicators(boolean delayAnimation) {

        PagerAdapter adapter = WeakHolder.get(mViewPagerAdapter);

        if (adapter == null) {

            // Walks backwards so that each removal leaves the lower indexes valid.
            for (int i = mActiveIndicators.size() - 1; i >= 0; --i) {
                removeIndicator(i, true);
            }

        } else {
            synchronized (mActiveIndicators) {

                final int oldIndicatorCount = mActiveIndicators.size();
                final int newIndicatorCount = adapter.getCount();

                if (newIndicatorCount > oldIndicatorCount) {
                    for (int i = 0; i < (newIndicatorCount - oldIndicatorCount); ++i) {
                        addIndicatorView(oldIndicatorCount + i, delayAnimation);
                    }
                    mViewPagerListener.update();
                } else if (oldIndicatorCount > newIndicatorCount) {
                    for (int i = oldIndicatorCount; i > newIndicatorCount; --i) {
                        removeIndicator(i - 1, delayAnimation);
                    }
                    mViewPagerListener.update();
                }
            }
        }
    }

    /**
     * Creates a dot, inserts it into mActiveIndicators at index and into the layout at the
     * matching child position, and runs the show animation when delayAnimation is set. Children
     * that are still fading out are not in the list, so a list position and a child position can
     * differ.
     */
    protected void addIndicatorView(int index, boolean delayAnimation) {

        final View iv = new View(getContext());

        synchronized (mActiveIndicators) {

            LayoutParams lp = new LayoutParams(mIndicatorWidthPx, mIndicatorWidthPx);
            lp.gravity = Gravity.CENTER;

            if (getChildCount() > 0) {
                // With delayAnimation, every indicator after the first starts with a margin of minus
                // its width, overlapping its neighbour; the show animation grows it to
                // mIndicatorMaxIntervalPx. Otherwise it gets mIndicatorMaxIntervalPx at once.
                lp.leftMargin = delayAnimation ? mIndicatorWidthPx * -1 : mIndicatorMaxIntervalPx;
            }

            // Each dot gets its own GradientDrawable, so update() can recolor the dots one by one.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(mIndicatorWidthPx / 2F);
            shape.setColor(mIndicatorColor);

            mActiveIndicators.add(index, iv);

            ShadowHelper.setBackground(iv, shape);

            // After the list insert, the list usually holds one more entry than there are
            // children, so the search runs. It counts the children that are listed dots and places
            // the view after the index-th one, skipping children that are fading out. Example:
            // list [a,b] plus x at index 2, with children [a,b]: the count reaches 2 at child 1,
            // so x goes to child position 2. For index 0 the count never equals 0, and x goes
            // first.
            if (mActiveIndicators.size() != getChildCount()) {
                int viewIndex = 0;

                for (int i = 0, c = 0; i < getChildCount(); ++i) {
                    if (mActiveIndicators.indexOf(getChildAt(i)) != -1) {

                        if (++c == index) {
                            viewIndex = i + 1;
                            break;
                        }
                    }
                }

                addView(iv, viewIndex, lp);
            } else {
                addView(iv, index, lp);
            }

            // Sorts the list again to match child order after the insert.
            ensureIndicatorOrder();
        }

        if (!delayAnimation) {
            return;
        }

        // Each phase takes half the duration; for example, a 300 ms duration gives two phases of
        // 150 ms each.
        iv.setAlpha(0F);

        final float margin0 = mIndicatorWidthPx * -1;
        final float margin1 = mIndicatorMaxIntervalPx;

        // This is the first phase of the animation which presents the indicator. It increases/extends the margin
        // of the indicator.
        ValueAnimator va1 = ValueAnimator.ofFloat(0F, 1F);
        va1.setDuration((int) (mIndicatorAnimationDurationMs * 0.5F));
        va1.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), R.interpolator.accelerate_decelerate_factor_3));
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                LayoutParams lp = (LayoutParams) iv.getLayoutParams();
                // Linear mix of the two margins. With a width of 8 px and an interval of 10 px, a
                // factor of 0.5 gives -8 + 18 * 0.5 = 1 px.
                lp.leftMargin = (int) (margin0 + (margin1 - margin0) * factor);

                iv.requestLayout();
            }
        });

        // This is the second phase of the animation which presents the indicator. It renders the indicator visible.
        ValueAnimator va2 = ValueAnimator.ofFloat(0F, 1F);
        va2.setDuration((int) (mIndicatorAnimationDurationMs * 0.5F));
        va2.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), R.interpolator.accelerate_decelerate_factor_3));
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                iv.setAlpha(factor);
            }
        });

        AnimatorSet aac = new AnimatorSet();
        // va2 starts only after va1 has ended.
        aac.play(va1).before(va2);

        aac.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // onAnimationEnd also runs after a cancel, so the dot always ends at the full
                // interval margin and full alpha.
                LayoutParams lp = (LayoutParams) iv.getLayoutParams();
                lp.leftMargin = (int) margin1;

                iv.setAlpha(1F);
                iv.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        aac.start();
    }

    /**
     * Removes the dot from mActiveIndicators at once, so recoloring and later inserts already
     * ignore it. The view itself stays until the hide animation ends: first it fades out, then its
     * margin collapses to minus its width, then removeView runs. Without delayAnimation the view
     * is removed immediately. index must be valid for the list.
     */
    protected void removeIndicator(int index, boolean delayAnimation) {

        final View iv = mActiveIndicators.get(index);

        synchronized (mActiveIndicators) {
            mActiveIndicators.remove(index);
        }

        if (!delayAnimation) {
            removeView(iv);
            return;
        }

        final float margin0 = mIndicatorMaxIntervalPx;
        final float margin1 = mIndicatorWidthPx * -1;

        // This is the second phase of the animation which hides the indicator. It reduces/collapses the margin
        // of the indicator.
        ValueAnimator va1 = ValueAnimator.ofFloat(0F, 1F);
        va1.setDuration((int) (mIndicatorAnimationDurationMs * 0.5F));
        va1.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), R.interpolator.accelerate_decelerate_factor_3));
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                LayoutParams lp = (LayoutParams) iv.getLayoutParams();
                lp.leftMargin = (int) (margin0 + (margin1 - margin0) * factor);

                iv.requestLayout();
            }
        });

        // This is the first phase of the animation which hides the indicator. It renders the indicator invisible.
        ValueAnimator va2 = ValueAnimator.ofFloat(1F, 0F);
        va2.setDuration((int) (mIndicatorAnimationDurationMs * 0.5F));
        va2.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), R.interpolator.accelerate_decelerate_factor_3));
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                iv.setAlpha(factor);
            }
        });

        AnimatorSet aac = new AnimatorSet();
        // The fade runs first and the margin collapse second, the reverse of the show order.
        aac.play(va2).before(va1);

        aac.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // This also runs after a cancel, so the view is removed whenever the animation
                // stops.
                removeView(iv);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        aac.start();
    }

    /**
     * Walks the children in order and moves each listed dot to the next list slot ai, so the list
     * order matches the on-screen order; children that are not in the list are skipped. Example:
     * list [b,a] with children [a,b]: a is found at index 1 and moved to 0, giving [a,b].
     */
    private void ensureIndicatorOrder() {
        synchronized (mActiveIndicators) {

            for (int i = 0, ai = 0; i < getChildCount(); ++i) {
                View view = getChildAt(i);
                int index = mActiveIndicators.indexOf(view);

                if (index != -1) {
                    if (index != ai) {
                        mActiveIndicators.add(ai, mActiveIndicators.remove(index));
                    }

                    ++ai;
                }
            }
        }
    }

    /**
     * A single object receives page scrolls, adapter changes and adapter data changes, keeps the
     * current drag state, and recolors the dots from it.
     */
    protected class PageChangeListener
            extends ObservablePagerAdapter.BaseDataSetObserver
            implements ViewPager.OnPageChangeListener, MCareViewPager.OnAdapterChangeListener {

        /**
         * Page the drag starts from, and the fraction of the way toward the next page, from 0 up
         * to but not including 1.
         */
        private int mDragPosition = 0;
        private float mDragOffset = 0F;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // A negative offset becomes the previous page plus a positive fraction; for example,
            // position 3 with -0.25 becomes page 2 at 0.75. At position 0 there is no previous
            // page, so the state resets to page 0 with no offset.
            if (positionOffset >= 0F) {

                mDragPosition = position;
                mDragOffset = positionOffset;
            } else {

                if (position > 0) {
                    mDragPosition = position - 1;
                    mDragOffset = positionOffset + 1F;
                } else {
                    mDragPosition = 0;
                    mDragOffset = 0F;
                }
            }

            update();
        }

        @Override
        public void onPageSelected(int i) {
            update();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            update();
        }

        @Override
        public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            updateIndicators(true);
            update();
        }

        @Override
        public void onChanged() {
            update();
        }

        /**
         * Item-level notifications animate a single dot in or out at that position instead of
         * recounting all of them.
         */
        @Override
        public void onItemAdded(int position) {
            addIndicatorView(position, true);
        }

        @Override
        public void onItemRemoved(int position) {
            removeIndicator(position, true);
        }

        @Override
        public void onItemsChanged() {
            updateIndicators(true);
        }

        /**
         * Gives each dot a weight from 0 to 1 and blends its color from the normal color toward
         * the highlight color. The dragged-from page gets 1 - offset, the next page gets offset,
         * and every other dot gets 0. Squaring the weight dims both dots between pages: at an
         * offset of 0.5 each of the two dots gets 0.25.
         */
        public void update() {

            synchronized (mActiveIndicators) {

                final int indicatorCount = mActiveIndicators.size();

                float indicatorDragOffset = 0F;

                for (int i = 0; i < indicatorCount; ++i) {

                    indicatorDragOffset = 0F;

                    // In a circular pager, a drag from the last page moves toward page 0, so dot 0
                    // takes the offset. Example: with 4 dots, page 3 at 0.6 gives dot 3 a weight
                    // of 0.4 and dot 0 a weight of 0.6 before squaring.
                    if (i == 0 && mViewPager.isCircular() && mDragPosition + 1 == indicatorCount) {
                        indicatorDragOffset = mDragOffset;
                    }

                    if (i == mDragPosition) {
                        indicatorDragOffset = 1F - mDragOffset;
                    } else if (mDragOffset != 0F && i == mDragPosition + 1) {
                        indicatorDragOffset = mDragOffset;
                    }

                    indicatorDragOffset = indicatorDragOffset * indicatorDragOffset;

                    int blendedColor =
                            ColorBlender.blend(indicatorDragOffset, mIndicatorColor, mIndicatorHighlightColor);

                    // Depends on each dot's background being the GradientDrawable set in
                    // addIndicatorView.
                    GradientDrawable gd = (GradientDrawable) mActiveIndicators.get(i).getBackground();
                    gd.setColor(blendedColor);
                }
            }
        }
    }
}
