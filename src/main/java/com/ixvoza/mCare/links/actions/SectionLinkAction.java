/*
 * Opens the offers and extras browser for a fixed product section and adds the section name to the
 * extras. When the extras carry EXTRA_PRODUCT, the detail fragment is opened instead. The actual
 * launch is left to the parent OffersLinkAction.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasBrowserFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasDetailFragment;

public class SectionLinkAction<T extends AbstractMenuFragment> extends OffersLinkAction<T> {
    protected ProductType section;

    public SectionLinkAction(@NonNull ProductType section) {
        // The unchecked double cast lets a concrete fragment class fill the generic T slot.
        super ((Class<T>) (Class) OffersAndExtrasBrowserFragment.class);
        this.section = section;
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        // Null extras are replaced first so the put below cannot fail.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("EXTRA_SECTION", section.toString());
        // Once switched to the detail fragment, the class is not switched back, so later calls on
        // the same instance without EXTRA_PRODUCT still use it.
        if (extras.containsKey("EXTRA_PRODUCT")) {
            setFragmentClass((Class<T>) (Class) OffersAndExtrasDetailFragment.class);
        }
        super.performActivityAction(link, activity, flipper, extras);
    }
}
