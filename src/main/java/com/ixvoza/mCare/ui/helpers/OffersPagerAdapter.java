/*
 * Feeds a looping carousel with one highlights page fragment per ProductInfo, each given the same
 * click listener. getRealCount reports the item count to LoopPagerAdapter.
 */
package com.ixvoza.mCare.ui.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.ui.custom.OffersAndExtrasHighlightsCarouselPageFragment;

import java.util.List;

public class OffersPagerAdapter extends LoopPagerAdapter {

    private List<ProductInfo> items;
    private OffersAndExtrasAdapter.ItemListener<ProductInfo> listener;

    public OffersPagerAdapter(FragmentManager fm, List<ProductInfo> items, OffersAndExtrasAdapter.ItemListener<ProductInfo> listener) {
        super(fm);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Fragment createFragment(int position) {
        // position indexes items directly, so it must lie in 0 to items.size() - 1.
        OffersAndExtrasHighlightsCarouselPageFragment fragment = OffersAndExtrasHighlightsCarouselPageFragment.newInstance(items.get(position));
        fragment.setClickListener(listener);
        return fragment;
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

}
