package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;
import stubs.backend.SectionsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The offers' section lists, from the start: a returning user signs in and follows a section's deep link; each list
 * shows the products of the backend's catalogue (tariff plans grouped by family, IoT offers, promotions with the
 * next-best-action campaigns), and an offer opened under a Pega campaign reports its event to the backend.
 */
@RunWith(AppTestRunner.class)
public class OffersAndExtrasBrowserFragmentTest {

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // draws the window as a user sees it
    public void tariffsListTheCataloguePlansByFamily() throws Exception {
        OffersAndExtrasBrowserFragment browser = assertListShows("Tariff_Home", "Plans you can choose\nRed\n3 plans\n"
                + "Red M\nUnlimited calls and 10 GB\nRed L\nUnlimited calls and 50 GB\nRed S\nUnlimited calls and 3 GB\n"
                + "Yorn\n1 plans\nYorn X\nUnlimited data for under 30s\n", "Your current plan: Red M\n");
        // the current plan sits at the window's foot; a finger on the back arrow (not under the footer) goes back
        View window = browser.requireView().getRootView();
        View footer = ScreenFlow.shownView(window, R.id.view_offers_and_extras_currentplan_footer_container);
        View back = ScreenFlow.shownView(window, R.id.fragment_menu_back_icon);
        int[] at = new int[2];
        footer.getLocationInWindow(at);
        assertEquals(window.getHeight(), at[1] + footer.getHeight());
        // none of its lines shows blank: under the plan's name, its short description
        assertNull(ScreenFlow.shownView(footer, line -> line instanceof TextView && ((TextView) line).length() == 0));
        // nor any plan row of the groups: each row has its plan's name
        assertNull(ScreenFlow.scrollToShown(window, line -> line.getId() == R.id.view_offers_and_extras_subitem_title
                && ((TextView) line).length() == 0));
        // scrolled to its end, the last plan shows above the footer, its words readable on the wallpaper
        androidx.core.widget.NestedScrollView scroll = window.findViewById(R.id.fragment_menu_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        int footerTop = at[1];
        View last = ScreenFlow.shownView(window, "Unlimited data for under 30s");
        last.getLocationInWindow(at);
        assertTrue(at[1] + last.getHeight() <= footerTop);
        assertTrue(ScreenFlow.readable((TextView) last));
        scroll.scrollTo(0, 0);
        ShadowLooper.idleMainLooper();
        back.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(browser.requireActivity().isFinishing());
    }

    @Test
    public void iotOffersListTheCatalogueOffersActiveAndNotYetActive() throws Exception {
        OffersAndExtrasBrowserFragment browser = assertListShows("IoT_Offers_Home", "Your connected devices\nGPS Tracker\n"
                + "Connected devices you can add\nSmartwatch\nConnected Car\n");
        // the list asks for no highlights: no loading spinner stays on its page
        assertNull(ScreenFlow.scrollToShown(browser.requireView().getRootView(), R.id.fragment_menu_offers_and_extras_view_highlights_loading));
    }

    @Test
    public void promotionsListTheCampaignsAndTheActivePromotions() throws Exception {
        assertListShows("Promotion_Home", "New for you\nRoaming pass\n", "5 GB extra this month\n",
                "Other offers for you\nRed L for you\n", "Your active promotions\nDouble data\n");
    }

    @Test
    public void addonsAndServicesOpenTheSubscriptionProductsJourney() throws Exception {
        Activity home = ScreenFlow.signIn();
        for (String[] section : new String[][] {{"Addons_Home", "addons"}, {"SupplementaryServices_Home", "supplementary_services"}}) {
            Activity screen = ScreenFlow.open("mcare://page/" + section[0]);
            assertTrue(String.valueOf(screen), screen instanceof ReactActivity);
            Bundle extras = screen.getIntent().getExtras();
            assertEquals(ReactScreen.SUBSCRIPTION_PRODUCTS.toString(), extras.getString("JourneyModuleName"));
            assertEquals(section[1], extras.getString("productType"));
            assertEquals("category", extras.getString("productModel"));
            // back to the home screen, as the back key does
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            screen.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        }
    }

    @Test
    public void anOfferOfAPegaCampaignReportsItsOpening() throws Exception {
        ScreenFlow.signIn();
        Activity screen = ScreenFlow.open("mcare://page/IoT_Offers_Home");
        OffersAndExtrasBrowserFragment browser = ScreenFlow.await(screen, OffersAndExtrasBrowserFragment.class);
        assertTrue(AppStart.runUntil(() -> row(browser.getView(), "GPS Tracker") != null, 20));
        row(browser.getView(), "GPS Tracker").performClick();
        assertNotNull(ScreenFlow.await(screen, OffersAndExtrasDetailFragment.class));
        SectionsArea sections = backend.area(SectionsArea.class);
        String opened = "open " + SectionsArea.RETENTION + " IOT-TRACKER-912345678";
        assertTrue(AppStart.runUntil(() -> sections.events().contains(opened), 20));
    }

    /** Signs in, follows the section's link and asserts that its page shows these lists (header and rows). */
    private static OffersAndExtrasBrowserFragment assertListShows(String section, String... lists) throws Exception {
        ScreenFlow.signIn();
        OffersAndExtrasBrowserFragment browser = ScreenFlow.await(ScreenFlow.open("mcare://page/" + section),
                OffersAndExtrasBrowserFragment.class);
        AppStart.runUntil(() -> java.util.Arrays.stream(lists).allMatch(ScreenFlow.texts(browser.getView())::contains), 20);
        for (String list : lists) {
            assertTrue(ScreenFlow.texts(browser.getView()), ScreenFlow.texts(browser.getView()).contains(list));
        }
        return browser;
    }

    /** The clickable row that shows this text, or null. */
    private static View row(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (view != null && !view.hasOnClickListeners()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
