/*
 * Combines a tab strip and a ViewPager inside one frame, where the selected tab's indicator is
 * drawn as a bar with a downward arrow that reaches over the top of the pages. Construction reads
 * defaults, then overrides them from XML attributes, inflates the layout and pulls the strip
 * height down by the indicator height through a negative bottom margin. onMeasure sizes the
 * strip's background and the pager's top offset from the strip's measured height minus that
 * indicator height. setAdapter must be called to bind the pager, which hands the stored settings
 * to the inner TabLayout. The TabLayout gives each tab a custom view with selected and deselected
 * labels, switches to scrollable mode above two tabs, and swaps in TriangleTabStrip to draw the
 * indicator.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.CustomizableTabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableResources.Styleable;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.TintedDrawable;
import com.ixvoza.mCare.utils.views.ShadowHelper;
import com.ixvoza.mCare.ui.base.MCareFrameLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Children are drawn in reverse order, so the first child in the inflated layout ends up drawn on
 * top of those after it.
 */
public class TabbedViewPager extends MCareFrameLayout {

    public static final float DEFAULT_INDICATOR_HEIGHT_DP = 8; // DP
    public static final float ARROW_HEIGHT_PERCENTAGE = 0.66f; // share of the indicator height taken by the arrow

    public static final int DEFAULT_TAB_BACKGROUND_DRAWABLE_RES_ID = R.color.PALETTE_Vodafone_Neutral_White;
    public static final int DEFAULT_TAB_INDICATOR_COLOR_RES_ID = R.color.PALETTE_Vodafone_Core_Red;
    public static final int DEFAULT_TAB_LAYOUT_RES_ID = R.layout.view_tabbed_pager_layout_tab_light;

    protected View mTabLayoutBackground;
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;

    protected int mIndicatorHeightPx;
    protected int mTabLayoutResId;
    protected int mTabIndicatorColor;
    protected int mTabPaddingLeftPx;
    protected int mTabPaddingRightPx;

    public TabbedViewPager(Context context) {
        super(context);
        initializeView(context, null, 0, 0);
    }

    public TabbedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context, attrs, 0, 0);
    }

    /**
     * defStyleAttr and defStyleRes are always 0 from both constructors, so attributes are only
     * read when attrs is non-null.
     */
    private void initializeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Default Values
        mIndicatorHeightPx = DisplayUtils.dpToPx(context, DEFAULT_INDICATOR_HEIGHT_DP);
        mTabLayoutResId = DEFAULT_TAB_LAYOUT_RES_ID;
        Drawable tabBackground = ContextCompat.getDrawable(context, DEFAULT_TAB_BACKGROUND_DRAWABLE_RES_ID);
        mTabIndicatorColor = ContextCompat.getColor(context, DEFAULT_TAB_INDICATOR_COLOR_RES_ID);
        mTabPaddingLeftPx = 0;
        mTabPaddingRightPx = 0;

        // Values provided on @attrs
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // Each read below is an index into Styleable.TabbedViewPager and falls back to the
            // default assigned above when the attribute is absent.
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.TabbedViewPager, defStyleAttr, defStyleRes);
            mTabLayoutResId = ta.getResourceId(3, mTabLayoutResId);
            mIndicatorHeightPx = ta.getDimensionPixelSize(2, mIndicatorHeightPx);
            // hasValue is checked so that a missing attribute keeps the default drawable rather
            // than replacing it with null.
            if (ta.hasValue(0)) tabBackground = ta.getDrawable(0);
            mTabIndicatorColor = ta.getColor(1, mTabIndicatorColor);
            mTabPaddingLeftPx = ta.getDimensionPixelSize(4, mTabPaddingLeftPx);
            mTabPaddingRightPx = ta.getDimensionPixelSize(5, mTabPaddingRightPx);
            // The TypedArray is recycled before inflation because none of its values are read
            // after this point.
            ta.recycle();
        }

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_tabbed_pager_layout, this);

        // Setup global View components
        mTabLayoutBackground = findViewById(R.id.view_tabbed_pager_layout_tab_strip_background);
        mTabLayout = (TabLayout) findViewById(R.id.view_tabbed_pager_layout_tab_strip);
        mViewPager = (ViewPager) findViewById(R.id.view_tabbed_pager_layout_view_pager);
        // The background view is only shown when a drawable exists, and it is wrapped in a
        // TintedDrawable before being set.
        if (tabBackground != null) {
            TintedDrawable tintedDrawable = new TintedDrawable(tabBackground);
            ShadowHelper.setBackground(mTabLayoutBackground, tintedDrawable);
            mTabLayoutBackground.setVisibility(View.VISIBLE);
        }

        LayoutParams layoutParams = (LayoutParams) mTabLayout.getLayoutParams();
        // Pulling the strip's bottom edge up by the indicator height lets the strip's lower
        // indicator band overlap the content below it. For example, an 8dp indicator at density 3
        // gives a margin of -24px.
        layoutParams.bottomMargin = -1 * (int) mIndicatorHeightPx;
        // Without this call the override of getChildDrawingOrder below would not be consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When tab buttons modes changes, we need to recalculate the whole view
        int oldTabLayoutHeight = mTabLayout.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measurement is repeated only when the strip height changes, because the layout params
        // set below must be in place before the children are measured again. For example, a 72px
        // strip with a 24px indicator gives a 48px background and a 48px pager top margin.
        if (oldTabLayoutHeight != mTabLayout.getMeasuredHeight()) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) mTabLayoutBackground.getLayoutParams();
            layoutParams.height = mTabLayout.getMeasuredHeight() - mIndicatorHeightPx;
            layoutParams = (LayoutParams) mViewPager.getLayoutParams();
            layoutParams.topMargin = mTabLayout.getMeasuredHeight() - mIndicatorHeightPx;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The pager receives its adapter before the tab strip is bound, so the strip can read the
     * pages when it builds its tabs.
     */
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager, mTabLayoutResId, mIndicatorHeightPx, mTabIndicatorColor, mTabPaddingLeftPx, mTabPaddingRightPx);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Draw children in reverse order
        return childCount - i - 1;
    }

    /**
     * All of the settings come from the enclosing view through setupWithViewPager; the values set
     * in init are only used until then.
     */
    public static class TabLayout extends CustomizableTabLayout {

        protected int mIndicatorHeightPx;
        protected int mTabLayoutResId;
        protected int mTabPaddingLeftPx;
        protected int mTabPaddingRightPx;

        public TabLayout(Context context) {
            super(context);
            init(context, null);
        }

        public TabLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        private void init(Context context, AttributeSet attrs) {
            // Default Values
            mIndicatorHeightPx = DisplayUtils.dpToPx(DEFAULT_INDICATOR_HEIGHT_DP);
            mTabLayoutResId = DEFAULT_TAB_LAYOUT_RES_ID;
            mTabPaddingLeftPx = 0;
            mTabPaddingRightPx = 0;
        }

        /**
         * The fields are stored before setupWithViewPager(viewPager) runs, because addTab reads
         * mTabLayoutResId and mIndicatorHeightPx for every tab it inflates.
         */
        public void setupWithViewPager(@NonNull ViewPager viewPager, int tabLayoutResId, int indicatorHeightPx, @ColorInt int indicatorColor, int tabPaddingLeftPx, int tabPaddingRightPx) {
            super.setSelectedTabIndicatorColor(indicatorColor);

            mIndicatorHeightPx = indicatorHeightPx;
            setSelectedTabIndicatorHeight(mIndicatorHeightPx);
            mTabPaddingLeftPx = tabPaddingLeftPx;
            mTabPaddingRightPx = tabPaddingRightPx;
            mTabLayoutResId = tabLayoutResId;

            setupWithViewPager(viewPager);
            // This replaces the default selection listener with one that also swaps the selected
            // and deselected labels.
            setOnTabSelectedListener(new PagerTabSelectedListener(viewPager));
        }

        @Override
        public void addTab(@NonNull CustomizableTabLayout.Tab tab, boolean setSelected) {
            // The inflated layout must be a FrameLayout containing both label views, otherwise the
            // casts here and in PagerTabSelectedListener fail.
            FrameLayout view = (FrameLayout) View.inflate(getContext(), mTabLayoutResId, null);
            MCareTextView tabSelected = (MCareTextView) view.findViewById(R.id.view_tabbed_pager_layout_tab_selected);
            MCareTextView tabDeselected = (MCareTextView) view.findViewById(R.id.view_tabbed_pager_layout_tab_deselected);
            // The bottom padding keeps the labels clear of the band where TriangleTabStrip draws
            // the indicator.
            view.setPadding(0, 0, 0, mIndicatorHeightPx);
            tabSelected.setText(tab.getText());
            tabDeselected.setText(tab.getText());

            if (setSelected) {
                tabSelected.setVisibility(View.VISIBLE);
                tabDeselected.setVisibility(View.GONE);
            } else {
                tabSelected.setVisibility(View.GONE);
                tabDeselected.setVisibility(View.VISIBLE);
            }

            // The custom view is set before super.addTab so the tab is added with it already
            // attached.
            tab.setCustomView(view);

            super.addTab(tab, setSelected);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The first child is taken to be the strip that holds one view per tab, so its child
            // count is the number of tabs.
            ViewGroup linearLayout = (ViewGroup) getChildAt(0);
            // With three or more tabs the strip scrolls, wraps its content and gets the configured
            // side padding. With one or two tabs the tabs share the full width with no padding.
            if (linearLayout.getChildCount() > 2) {
                // Set TabMode.SCROLLABLE
                setTabMode(0);
                setTabGravity(1);

                // Set Layout to WRAP_CONTENT
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;

                // Set Tabs Padding
                ViewCompat.setPaddingRelative(linearLayout, mTabPaddingLeftPx, 0, mTabPaddingRightPx, 0);

            } else {
                // Set TabMode.FIXED
                setTabMode(1);
                setTabGravity(0);

                // Set Layout to MATCH_PARENT
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;

                // Set Tabs Padding
                ViewCompat.setPaddingRelative(linearLayout, 0, 0, 0, 0);
            }

            // Mode, gravity and width are set before the superclass lays out its children, so the
            // new values apply to this same pass.
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        public SlidingTabStrip getSlidingTabStripInstance(Context context) {
            // This factory hook makes the superclass draw the tab strip with TriangleTabStrip
            // instead of its default strip.
            return new TriangleTabStrip(context);
        }

        protected class TriangleTabStrip extends SlidingTabStrip {

            protected Path mTrianglePath = new Path();

            TriangleTabStrip(Context context) {
                super(context);
            }

            @Override
            public void draw(Canvas canvas) {
                // Don't let the parent draw the default indicator
                int oldLeft = mIndicatorLeft;
                // Setting the left edge to -1 makes the parent skip its own indicator. The real
                // value is restored right after so the strip keeps tracking the selection.
                mIndicatorLeft = -1;
                super.draw(canvas);
                mIndicatorLeft = oldLeft;
                // Nothing is drawn when no tab is selected or when the indicator has zero width.
                if (mIndicatorLeft >= 0 && mIndicatorRight > mIndicatorLeft) {
                    // Draw the indicator as a rectangle with an arrow below it
                    float tabViewHeight = (float) getHeight();
                    float top = tabViewHeight - mSelectedIndicatorHeight;
                    // The arrow takes 66% of the indicator height and the bar takes the rest. For
                    // example, with a 48px view and a 24px indicator: top is 24, bottom is
                    // floor(48 - 15.84) = 32, and arrowHalfWidth is 16. That gives an 8px bar and
                    // an arrow 16px tall and 32px wide.
                    float bottom = (float) Math.floor(tabViewHeight - (tabViewHeight - top) * ARROW_HEIGHT_PERCENTAGE);
                    float arrowHalfWidth = tabViewHeight - bottom;
                    float xCenter = (float) (mIndicatorRight + mIndicatorLeft) / 2;

                    // Rectangle
                    canvas.drawRect(mIndicatorLeft, top, mIndicatorRight, bottom, mSelectedIndicatorPaint);

                    // Arrow
                    // Set the Path
                    mTrianglePath.reset();
                    mTrianglePath.moveTo(xCenter + arrowHalfWidth, bottom);
                    mTrianglePath.lineTo(xCenter, tabViewHeight);
                    mTrianglePath.lineTo(xCenter - arrowHalfWidth, bottom);
                    mTrianglePath.close();
                    canvas.drawPath(mTrianglePath, mSelectedIndicatorPaint);
                }
            }
        }

        protected class PagerTabSelectedListener extends ViewPagerOnTabSelectedListener {

            public PagerTabSelectedListener(ViewPager viewPager) {
                super(viewPager);
            }

            /**
             * The superclass call switches the pager page first, then the labels are swapped.
             */
            @Override
            public void onTabSelected(Tab tab) {
                super.onTabSelected(tab);
                FrameLayout view = (FrameLayout) tab.getCustomView();
                view.findViewById(R.id.view_tabbed_pager_layout_tab_selected).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_tabbed_pager_layout_tab_deselected).setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                FrameLayout view = (FrameLayout) tab.getCustomView();
                view.findViewById(R.id.view_tabbed_pager_layout_tab_selected).setVisibility(View.GONE);
                view.findViewById(R.id.view_tabbed_pager_layout_tab_deselected).setVisibility(View.VISIBLE);
            }
        }
    }
}
