package com.ixvoza.mCare.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Pager adapter whose pages are fragments. MCareViewPager hands it virtual positions unchanged. A page's fragment is
 * added to the pager when the page is created and removed when it is destroyed, in one transaction per update; the
 * shown page is told when it becomes the primary item and when it stops being it.
 */
public abstract class PagerFragmentAdapter extends CachingPagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public PagerFragmentAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** The fragment of the page at this position. */
    public abstract Fragment getItem(int position);

    @Override
    @SuppressWarnings("deprecation")
    public Object createItemView(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (!fragment.isAdded()) {
            transaction().add(container.getId(), fragment);
        }
        if (fragment != primaryItem) {
            // a page created off screen is not shown until it becomes the primary item
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItemView(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    /** Tells the page that becomes the shown one, and the one that stops being shown, through their menu visibility and user visible hint. */
    @Override
    @SuppressWarnings("deprecation")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                // an empty pager has no page to show
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
