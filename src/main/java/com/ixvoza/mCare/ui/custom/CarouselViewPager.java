/*
 * Builds a vertical carousel from an inflated layout holding a ViewPager and a row of indicator
 * views, driven by a LoopPagerAdapter. setCarouselAdapter makes one indicator per real item. With
 * more than one item it starts far into the adapter's page range so the user can swipe either way.
 * The page-change listener then crossfades the current and next indicators as pages scroll.
 * Indicators start hidden and are shown only when the adapter reports more than one page.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.helpers.LoopPagerAdapter;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.MathUtils;

public class CarouselViewPager extends MCareLinearLayout
{

    protected LoopPagerAdapter adapter;

    protected LinearLayout indicatorsWrapper;

    protected ViewPager viewPager;

    public CarouselViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_carousel_pager, this);

        viewPager = findViewById(R.id.view_carousel_viewpager);
        // Puts a 10dp gap between neighbouring pages.
        viewPager.setPageMargin(DimensionUtils.dpToPx(getContext(), 10f));
        viewPager.addOnPageChangeListener(pageChangeListener);

        indicatorsWrapper = findViewById(R.id.view_carousel_indicators_wrapper);

        hideIndicators();
    }

    /**
     * Maps the looping page position onto a real indicator index, which wraps at the end. For
     * example, with realCount 3, position 7 fades indicator 1 against indicator 2, and position 8
     * fades indicator 2 against indicator 0. The alphas come from positionOffset mapped into the
     * 0.3 to 1 range, rising for the next indicator.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            if (adapter != null) {

                int realCount = adapter.getRealCount();

                // With one item or none there is no neighbour to crossfade, and this check also
                // keeps the modulo below from dividing by zero.
                if (realCount > 1) {

                    int realPos = position % realCount;

                    float prevAlpha = MathUtils.reverseMapRange(positionOffset, 0, 1, 0.3f, 1);
                    float nextAlpha = MathUtils.mapRange(positionOffset, 0, 1, 0.3f, 1);
                    indicatorsWrapper.getChildAt(realPos).setAlpha(prevAlpha);
                    indicatorsWrapper.getChildAt((realPos + 1) % realCount).setAlpha(nextAlpha);
                }
            }
        }

        @Override
        public void onPageSelected(int position)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    public void hideIndicators()
    {
        indicatorsWrapper.setVisibility(GONE);
    }

    public void setCarouselAdapter(Context context, LoopPagerAdapter adapter)
    {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);

        // Visibility depends on getCount, while the number of indicators below depends on
        // getRealCount.
        if (this.adapter.getCount() > 1) {
            showIndicators();
        }

        // Old indicators are cleared first so that calling this again does not stack a second set.
        indicatorsWrapper.removeAllViews();
        for (int i = 0; i < this.adapter.getRealCount(); i++) {
            LayoutInflater.from(context).inflate(R.layout.view_carousel_indicator, indicatorsWrapper);
        }

        if (this.adapter.getRealCount() > 1) {
            // realCount*1000 is a multiple of realCount, so the start page maps to real item 0,
            // which matches indicator 0 being made opaque below. For example, 3 items start at
            // page 3000, and 3000 % 3 = 0.
            viewPager.setCurrentItem(this.adapter.getRealCount()*1000);
        }
        // Only when realCount is at least 1, otherwise no indicator exists at index 0.
        if (this.adapter.getRealCount() > 0) {
            indicatorsWrapper.getChildAt(0).setAlpha(1);
        }
    }

    public void showIndicators()
    {
        indicatorsWrapper.setVisibility(VISIBLE);
    }

    public void setViewPagerHeight(int height)
    {
        // The cast needs viewPager's layout params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
        // called on every global layout: a new layout only when the height changes
        if (params.height == height) {
            return;
        }
        params.height = height;
        viewPager.setLayoutParams(params);
    }
}
