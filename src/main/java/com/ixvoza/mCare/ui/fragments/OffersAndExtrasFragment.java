package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.model.NbaCampaignProductItem;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.model.types.OfferType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter;
import com.ixvoza.mCare.ui.models.HighlightsViewModel;
import com.ixvoza.mCare.ui.models.LinkStateHolder;
import com.ixvoza.mCare.ui.models.LinkWithExtras;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offers & Extras menu's main fragment.<br>
 */


public class OffersAndExtrasFragment extends SubscriptionController {
    /**
     * Stays null until the highlights observer first fires. It is then shown ahead of the items
     * passed to showItems.
     */
    private List<NbaCampaignProductItem> viewModelItems = null;
    private HighlightsViewModel offersViewModel;

    /**
     * Returns null when the OffersAndExtras_Home menu is missing. onViewCreated relies on this to
     * show the empty state and skip creating the view model.
     */
    private List<MenuItem> buildEntries() {

        List<MenuItem> items = new ArrayList<>();
        Menu offersMenu = Session.getInstance().findMenuByTitle("OffersAndExtras_Home");
        if (offersMenu == null)
            return null;

        for (MenuEntry entry : offersMenu.getMenuEntrys()) {
            MenuItem<MenuEntry> item = new MenuItem<>();
            item.data = entry;
            // A blank short description becomes an empty string and is not resolved.
            item.description = !StringUtils.isBlank(entry.getShortDescription()) ? resolveText(entry.getShortDescription()) : "";
            item.title = getLocalizedText(entry.getLocalizedString());
            item.iconUrl = entry.getIconSubMenu();
            items.add(item);

        }
        return items;
    }

    @Override
    protected void loadContent(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        List<MenuItem> entries = buildEntries();
        if (entries != null)
            addSection(getText("texts.screen.offers.subtitle"), entries, entryClickListener);
    }

    @Override
    protected void handleItem(ProductInfo item) {
        // Campaign items are handled only through the view model. When it was never created,
        // clicks on them do nothing.
        if (item instanceof NbaCampaignProductItem) {
            if (offersViewModel != null) {
                offersViewModel.selectNotification(((NbaCampaignProductItem) item).getNbaCampaignProduct());
            }
        } else {
            super.handleItem(item);
        }
    }


    @Override
    protected void showItems(@Nullable List<ProductInfo> items) {
        // Highlights come first, then the given items. When both are empty, super.showItems is not
        // called and the current content stays as it is.
        List<ProductInfo> totalList = new ArrayList<>();
        if (!ListUtils.isEmpty(viewModelItems)) {
            totalList.addAll(viewModelItems);
        }
        if (items != null) {
            totalList.addAll(items);
        }

        if (totalList.size() > 0) {
            super.showItems(totalList);
        }

    }

    private OffersAndExtrasAdapter.ItemListener<MenuItem> entryClickListener = new OffersAndExtrasAdapter.ItemListener<MenuItem>() {
        @Override
        public void onItemClick(MenuItem item) {
            eventTracker.trackScreenEvent(getScreenName(), "offers and extra");
            HashMap<Object, String> eventLabel = new HashMap<>(1);
            eventLabel.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, item.title);
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OFFERS_AND_EXTRAS_HOMW_ROW_ENTRY, eventLabel), OffersAndExtrasFragment.this);
            Link.fromPageModel((MenuEntry) item.data).navigateFragmentWithBundle(OffersAndExtrasFragment.this, null);

        }
    };
    @Override
    protected String getToolbarTitle() {
        return getText("texts.offersandextras.home");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes add-ons and supplementary services and invalidates cached product
        // details.
        refreshByType(ProductType.ADDON);
        refreshByType(ProductType.SUPPLEMENTARY_SERVICE);
        Session.getInstance().invalidateProductDetails();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackPageState(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - browse"));
        App.initFragment(getActivity(), Session.getInstance(), sessionViewModel);
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_OFFERS_AND_EXTRAS_HOME), this);

        if (buildEntries() != null) {
            offersViewModel = org.koin.androidx.viewmodel.compat.b.a(this, HighlightsViewModel.class);
            offersViewModel.getHighlights().observe(getViewLifecycleOwner(), new Observer<List<NotificationProduct>>() {
                @Override
                public void onChanged(List<NotificationProduct> notificationProducts) {
                    // Each emission replaces the whole list. It is not drawn here; it appears on
                    // the next showItems call.
                    viewModelItems = new ArrayList<>();
                    for (NotificationProduct product : notificationProducts) {
                        viewModelItems.add(new NbaCampaignProductItem(product));
                    }
                }
            });
            offersViewModel.getNavigation().observe(getViewLifecycleOwner(), new Observer<LinkStateHolder>() {
                @Override
                public void onChanged(LinkStateHolder linkStateHolder) {
                    // Navigation happens only when the holder carries a link state.
                    LinkWithExtras linkWithExtras = linkStateHolder.getLinkState();
                    if (linkWithExtras != null) {
                        linkWithExtras.getLink().navigateFragmentWithBundle(OffersAndExtrasFragment.this, linkWithExtras.getExtras());
                    }
                }
            });

            // Offers are requested only after both observers are registered.
            loadOfferType(OfferType.OFFERS_AND_EXTRA);
        } else {
            showEmptyState();
        }
    }
}
