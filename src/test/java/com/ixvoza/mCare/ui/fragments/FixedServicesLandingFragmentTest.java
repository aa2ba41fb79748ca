package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed services landing, from the start: the returning user, who has no fixed service, follows FixedAccess_Home
 * and gets the commercial information, from which the coverage check opens on the map stand-in.
 */
@RunWith(AppTestRunner.class)
public class FixedServicesLandingFragmentTest {

    private static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void withoutFixedServicesTheLandingOffersThemAndTheCoverageCheckOpensOnItsMap() throws Exception {
        ScreenFlow.signIn();
        Activity landing = ScreenFlow.open("mcare://page/FixedAccess_Home");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(landing, FixedServicesLandingFragment.class) != null, 20));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(landing.getWindow().getDecorView(), "Fibre internet")));
        // its Subscribe opens the online store
        ScreenFlow.tapShown(landing.getWindow().getDecorView(), "Subscribe");
        assertTrue(AppStart.runUntil(() -> shadowOf(landing).peekNextStartedActivity() != null, 10));
        assertEquals("https://www.example.com/store/tv-net-voice", shadowOf(landing).getNextStartedActivity()
                .getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));

        // the device has a map service (HMS Core) and the user lets the app locate them: the coverage check shows its map
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(landing.getPackageManager()).installPackage(hms);
        // its Check coverage row reads on the white page
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(landing.getWindow().getDecorView(), "Check coverage")));
        landing.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_check_coverage).performClick();
        AppStart.runUntil(() -> shadowOf(landing).peekNextStartedActivity() != null
                || ScreenFlow.fragment(landing, EligibilityHomeFragment.class) != null, 20);
        Intent next = shadowOf(landing).getNextStartedActivity();
        Activity coverage = next == null ? landing : AppStart.follow(next);
        assertNotNull(ScreenFlow.fragment(coverage, EligibilityHomeFragment.class));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(coverage, EligibilityHomeFragment.class).map != null, 20));
    }

    /**
     * The user with a fibre service: the landing lists it in words under its banner's picture, and its offers for another
     * address end in Call me, whose loading shows in the page's middle while the call is asked for and is gone once it is
     * answered; a finger on the service's row switches to it and returns home.
     */
    @Test
    public void withAFibreServiceTheLandingReadsAndItsCallMeLoadsInThePageMiddle() throws Exception {
        backend.area(FixedArea.class).addFixedService();
        backend.setReferenceData("TVNETVOICE_LANDINGPAGE_URL_ENABLED", "false");  // the offers end in Call me, not in the store
        ScreenFlow.signIn();
        Activity landing = ScreenFlow.open("mcare://page/FixedAccess_Home");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(landing, FixedServicesLandingFragment.class) != null, 20));
        AppStart.runFor(1);
        View window = landing.getWindow().getDecorView();
        assertNull(ScreenFlow.texts(window), ScreenFlow.shownKey(window));
        assertNotNull(ScreenFlow.shownView(window, "Service " + FixedArea.SERVICE));
        assertTrue(ScreenFlow.showsPicture(landing.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_header_banner)));

        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "TV, internet and phone offers"));
        Activity offers = AppStart.follow(shadowOf(landing).getNextStartedActivity());
        AppStart.runFor(1);
        View page = offers.getWindow().getDecorView();
        ScreenFlow.tapShown(page, "Call me");
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View spinner;
        synchronized (backend) {  // the stand-in answers the call once the loading has been looked at
            ScreenFlow.tapShown(confirm, "Confirm");
            spinner = ScreenFlow.shownView(page, v -> v instanceof ProgressBar);
            View layer = offers.findViewById(R.id.fragment_menu_root);
            int[] at = new int[2];
            int[] middle = new int[2];
            spinner.getLocationInWindow(at);
            layer.getLocationInWindow(middle);
            assertEquals(middle[0] + layer.getWidth() / 2f, at[0] + spinner.getWidth() / 2f, 1);
            assertEquals(middle[1] + layer.getHeight() / 2f, at[1] + spinner.getHeight() / 2f, 1);
        }
        assertTrue(AppStart.runUntil(() -> shadowOf(offers).peekNextStartedActivity() != null, 20));  // answered: its final page
        assertFalse(ScreenFlow.isShownInWindow(spinner));

        // a finger on the service's row switches to it and returns home
        Activity again = ScreenFlow.open("mcare://page/FixedAccess_Home");
        ScreenFlow.tapShown(again.getWindow().getDecorView(), "Service " + FixedArea.SERVICE);
        assertTrue(AppStart.runUntil(() -> FixedArea.SERVICE.equals(com.ixvoza.mCare.Session.getInstance().getFixedId())
                && shadowOf(again).peekNextStartedActivity() != null, 20));
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(com.ixvoza.mCare.ui.HomeActivity.class.getName(), home.getComponent().getClassName());
        // where the tray's services sheet marks it
        View dashboard = AppStart.follow(home).getWindow().getDecorView();
        AppStart.runFor(3);
        ScreenFlow.tapShown(dashboard, "Services");
        assertTrue(com.ixvoza.mCare.tray.TrayTest.mark(dashboard, FixedArea.SERVICE));
    }
}
