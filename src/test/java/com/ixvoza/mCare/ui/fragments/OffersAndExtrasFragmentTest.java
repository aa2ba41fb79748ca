package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.helpers.LoopPagerAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The offers and extras home, from the start: a returning user signs in and follows the screen's deep link; the
 * sections come from the menu (the Special offers row opens their list) and the highlights carousel from the backend's
 * offers not yet active.
 */
@RunWith(AppTestRunner.class)
public class OffersAndExtrasFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // draws the window as a user sees it
    public void offersHomeShowsItsSectionsAndTheOffersNotYetActive() throws Exception {
        // with the highlights' service down the home tells so; back up, the home opened again shows them
        backend.area(OffersArea.class).highlightsDown = true;
        View failed = open("mcare://page/OffersAndExtras_Home").getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(failed, "We couldn't load the highlights. Try again later.") != null, 20));
        backend.area(OffersArea.class).highlightsDown = false;
        Activity screen = ScreenFlow.open("mcare://page/OffersAndExtras_Home");
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(
                Arrays.asList("Tariff plans", "Special offers", "Connected devices")));
        // the page's title heads it, above the highlights, and none of the page's own lines shows blank
        View title = screen.findViewById(R.id.fragment_menu_offers_and_extras_page_title);
        View carousel = screen.findViewById(R.id.view_carousel_viewpager);
        int[] titleAt = new int[2], carouselAt = new int[2];
        title.getLocationInWindow(titleAt);
        carousel.getLocationInWindow(carouselAt);
        assertTrue(ScreenFlow.isShownInWindow(title) && ScreenFlow.isShownInWindow(carousel) && titleAt[1] < carouselAt[1]);
        View blank = ScreenFlow.shownView((View) title.getParent(), line -> line instanceof TextView && ((TextView) line).length() == 0);
        assertNull(blank == null ? null : blank.getResources().getResourceEntryName(blank.getId()), blank);
        // the rows' words stand out from the wallpaper behind them
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(screen.getWindow().getDecorView(), "Tariff plans")));
        ViewPager highlights = screen.findViewById(R.id.view_carousel_viewpager);
        // the two offers not yet active, and the new campaigns of the notifications (the legacy one and the 5 GB offer)
        assertEquals(4, ((LoopPagerAdapter) highlights.getAdapter()).getRealCount());
        // the Special offers row opens their list
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen.getWindow().getDecorView(), "Special offers"));
        OffersAndExtrasBrowserFragment list = ScreenFlow.await(screen, OffersAndExtrasBrowserFragment.class);
        assertTrue(AppStart.runUntil(() -> list.getView() != null
                && ScreenFlow.texts(list.getView()).contains("Summer Special 30 GB\nWeekend Special 10 GB\n"), 20));
    }

    static Activity open(String link) throws Exception {
        com.ixvoza.mCare.ui.ScreenFlow.signIn();
        return AppStart.follow(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
