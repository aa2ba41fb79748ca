package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed services landing, from the start: the returning user, who has no fixed service, follows FixedAccess_Home
 * and gets the commercial information, from which the coverage check opens on the map stand-in.
 */
@RunWith(AppTestRunner.class)
public class FixedServicesLandingFragmentTest {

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
}
