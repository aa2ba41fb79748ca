package com.ixvoza.mCare.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pager's looping: its pages are counted as the caller's adapter counts them. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MCareViewPagerTest {

    @Test
    public void aLoopedAdapterStartsOnItsFirstPage() {
        MCareViewPager pager = new MCareViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapterWithLoop(threePages(), true);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPagerMadeInCodeTellsItsListenersTheRealPageSelected() {
        MCareViewPager pager = new MCareViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapterWithLoop(threePages(), true);
        List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setCurrentItem(2, false);
        assertEquals(Collections.singletonList(2), selected);
    }

    private static CachingPagerAdapter threePages() {
        return new CachingPagerAdapter() {
            @Override
            public Object createItemView(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItemView(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }
}
