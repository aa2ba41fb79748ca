package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed services landing, from the start: the returning user, who has no fixed service, follows FixedAccess_Home
 * and gets the commercial information, from which the coverage check opens.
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
    public void withoutFixedServicesTheLandingOffersThemAndTheCoverageCheck() throws Exception {
        ScreenFlow.signIn();
        Activity landing = ScreenFlow.open("mcare://page/FixedAccess_Home");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(landing, FixedServicesLandingFragment.class) != null, 20));
        assertTrue(ScreenFlow.texts(landing.getWindow().getDecorView()).contains("texts.fixedservices.commercial_info_title1"));

        landing.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_check_coverage).performClick();
        AppStart.runUntil(() -> shadowOf(landing).peekNextStartedActivity() != null
                || ScreenFlow.fragment(landing, EligibilityHomeFragment.class) != null, 20);
        Intent next = shadowOf(landing).getNextStartedActivity();
        Activity coverage = next == null ? landing : AppStart.follow(next);
        assertNotNull(ScreenFlow.fragment(coverage, EligibilityHomeFragment.class));
    }
}
