package com.ixvoza.mCare.ui.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * <code>ViewPager</code> adapter with an infinite view of its fragments.
 */
public abstract class LoopPagerAdapter extends FragmentPagerAdapter {

    public LoopPagerAdapter(FragmentManager fm) {
        // Only the page on screen is moved to RESUMED; off-screen pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Converts the index of the object that is about to be shown to the position of the
     * object regarding the collection it belongs to.
     *
     * @param position Original position
     * @return Position in the collection
     */
    private int getWrappedPosition(int position) {
        // Maps a virtual page to a real index, e.g. 3 real items and position 7 give index 1.
        // getCount() reports no pages when the real count is 0, so this is not asked for then.
        return position % getRealCount();
    }

    @Override
    public final int getCount() {
        int realCount = getRealCount();
        // With two or more items the pager reports Integer.MAX_VALUE pages so scrolling never
        // reaches an end; a single item is shown once and does not loop.
        return realCount > 1 ? Integer.MAX_VALUE : (realCount == 1 ? 1 : 0);
    }

    /**
     * Returns the <code>Fragment</code> instance that represents the object
     * that is about to be shown in respect to the fragment array/collection that
     * it belongs to.
     *
     * @param position Original position
     * @return Fragment instance
     */
    @Override
    public Fragment getItem(int position) {
        // Each virtual position gets its own fragment, because the default item id is the raw
        // position; positions 1 and 4 of a 3-item list are separate instances.
        return createFragment(getWrappedPosition(position));
    }

    /**
     * The method responsible for creating this pager's pages (fragments)
     * based on the <code>position</code> argument.
     * This should return the actual <code>Fragment</code> instance to be
     * added to the pager.
     *
     * @param position The index of the object to create
     * @return <code>Fragment</code> instance representing the page to be added to the pager
     */
    public abstract Fragment createFragment(int position);

    /**
     * The number of objects in the array/collection that is going to be handled
     * by the pager adapter.
     *
     * @return Object count in array/collection
     */
    public abstract int getRealCount();
}
