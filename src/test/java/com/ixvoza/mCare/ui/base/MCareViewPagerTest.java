package com.ixvoza.mCare.ui.base;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void aLoopedPagerLaysOutThePageItsAdapterAnnounces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCareViewPager pager = new MCareViewPager(activity, null);
        List<String> titles = new ArrayList<>(Arrays.asList("A", "B", "C"));
        pager.setAdapterWithLoop(pages(titles), true);
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        titles.add("D");
        pager.getAdapter().notifyDataSetChanged();
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(3, false);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theRightArrowKeyTurnsALoopedPagerOnePage() {
        MCareViewPager pager = new MCareViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapterWithLoop(threePages(), true);
        pager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aLoopedPagerTitlesEachPageAsItsAdapterDoes() {
        MCareViewPager pager = new MCareViewPager(RuntimeEnvironment.getApplication(), null);
        List<PagerAdapter> shown = new ArrayList<>();
        pager.addOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> shown.add(newAdapter));
        pager.setAdapterWithLoop(threePages(), true);
        // the adapter the base pager holds, as a title strip reads it: virtual page 1 is real page 0
        assertEquals("A", shown.get(0).getPageTitle(1));
    }

    private static CachingPagerAdapter threePages() {
        return pages(Arrays.asList("A", "B", "C"));
    }

    private static CachingPagerAdapter pages(List<String> titles) {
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
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }
}
