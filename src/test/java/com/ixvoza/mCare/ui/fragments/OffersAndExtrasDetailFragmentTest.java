package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.OffersAndExtrasHighlightsCarouselPageFragment;
import com.ixvoza.mCare.utils.SerializableHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product's detail and its subscription, from the start: the returning user opens the offers home, taps a
 * highlight, and subscribes on the detail screen; the backend charges the balance or refuses a short one. A special
 * offer's link opens its detail.
 */
@RunWith(AppTestRunner.class)
public class OffersAndExtrasDetailFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void subscribingChargesTheBalanceAndActivatesTheProduct() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        int balance = offers.balance();
        Activity detail = subscribe("IOT-WATCH");
        assertTrue(AppStart.runUntil(() -> offers.isActive("IOT-WATCH"), 20));
        assertEquals(balance - 500, offers.balance());
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(detail.getWindow().getDecorView()).contains("Your offer is now active."), 10));
    }

    @Test
    public void aShortBalanceIsRefused() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        int balance = offers.balance();
        Activity detail = subscribe("IOT-CAR");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(detail.getWindow().getDecorView())
                .contains("Your balance is too low for this offer. Top up and try again."), 20));
        assertFalse(offers.isActive("IOT-CAR"));
        assertEquals(balance, offers.balance());
    }

    @Test
    public void aSpecialOfferLinkShowsTheOffer() throws Exception {
        ScreenFlow.signIn();
        OffersAndExtrasDetailFragment detail = ScreenFlow.await(ScreenFlow.open("mcare://product/0%24%244%24%24SPECIAL-SUMMER"),
                OffersAndExtrasDetailFragment.class);
        assertNotNull(detail);
        assertTrue(AppStart.runUntil(() -> detail.getView() != null
                && ScreenFlow.texts(detail.getView()).contains("Summer Special 30 GB"), 20));
        // its subscribe button shows the words of texts.specialoffers.subscribe, not the key
        assertTrue(AppStart.runUntil(() -> detail.getActivity().findViewById(R.id.view_offers_and_extras_sticky_button) != null, 20));
        assertEquals("Subscribe", ((android.widget.TextView) detail.getActivity()
                .findViewById(R.id.view_offers_and_extras_sticky_button)).getText().toString());
    }

    /** Signs in, swipes the offers home's highlights to the product's and taps it, and taps the detail screen's subscribe button. */
    private static Activity subscribe(String productId) throws Exception {
        ScreenFlow.signIn();
        Activity home = ScreenFlow.open("mcare://page/OffersAndExtras_Home");
        OffersAndExtrasHighlightsCarouselPageFragment page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            AppStart.runFor(1);
            if (i > 0) {  // the carousel swiped on to the next highlights, as a user does
                androidx.viewpager.widget.ViewPager highlights = home.findViewById(R.id.view_carousel_viewpager);
                highlights.setCurrentItem(highlights.getCurrentItem() + 1);
                ScreenFlow.frames(highlights.getRootView());
            }
            for (androidx.fragment.app.Fragment fragment : ScreenFlow.fragment(home, OffersAndExtrasFragment.class)
                    .getChildFragmentManager().getFragments()) {
                if (fragment instanceof OffersAndExtrasHighlightsCarouselPageFragment && fragment.getView() != null
                        && ScreenFlow.isShownInWindow(fragment.getView())
                        && productId.equals(((ProductInfo) ((SerializableHolder<?>) fragment.requireArguments()
                        .getSerializable("page_data")).getValue()).getId())) {
                    page = (OffersAndExtrasHighlightsCarouselPageFragment) fragment;
                }
            }
        }
        assertNotNull(page);
        // the highlight shows its offer's image; a finger on it: its clicker covers the page
        View shown = page.requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(shown, view -> view.getId()
                == R.id.fragment_addons_offers_carousel_image_page_iv && ScreenFlow.showsPicture(view)) != null, 10));
        ScreenFlow.tap(page.requireView().findViewById(R.id.fragment_addons_offers_carousel_image_page_clicker));
        AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null
                || ScreenFlow.fragment(home, OffersAndExtrasDetailFragment.class) != null, 20);
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity detail = next == null ? home : AppStart.follow(next);
        assertTrue(AppStart.runUntil(() -> detail.findViewById(R.id.view_offers_and_extras_sticky_button) != null, 20));
        detail.findViewById(R.id.view_offers_and_extras_sticky_button).performClick();
        return detail;
    }
}
