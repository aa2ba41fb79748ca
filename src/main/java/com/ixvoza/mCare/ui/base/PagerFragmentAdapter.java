package com.ixvoza.mCare.ui.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter whose pages are fragments. MCareViewPager hands it virtual positions unchanged.
 */
public abstract class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
