package com.ixvoza.mCare.links.actions;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.ClubeVivaFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaign links: the backend grants the subscriber access, or asks first for the campaign's terms, and the campaign's page opens. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class CampaignLinkActionTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void grantedCampaignOpensItsPage() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Campaign");
        assertNotNull(ScreenFlow.await(activity, ClubeVivaFragment.class));
        assertTrue(backend.area(ScreensArea.class).received.contains("mva/campaigns/SUMMER26/status"));
    }

    @Test
    public void thirtyYearsCampaignShowsItsTermsThenItsPageOnceAccepted() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        ScreenFlow.open("mcare://page/Campaign_30_Years");
        assertTrue(AppStart.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions") != null, 20));
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions"))
                .requireDialog().getWindow().getDecorView();
        AppStart.runFor(1);
        assertTrue(ScreenFlow.texts(sheet), ScreenFlow.texts(sheet).contains("Campaign THIRTY_YEARS: one entry per customer"));
        // the terms accepted: the page opens
        shadowOf(home).clearNextStartedActivities();
        ScreenFlow.tapShown(sheet, R.id.checkbox_special_bottom_sheet);
        ScreenFlow.tapShown(sheet, "Accept");

        assertTrue(AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20));
        BrowserActivity page = (BrowserActivity) AppStart.follow(shadowOf(home).getNextStartedActivity());
        AppStart.runFor(1);
        assertEquals("https://www.example.com/30-years", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(backend.area(ScreensArea.class).campaignsAccepted.contains("THIRTY_YEARS"));
    }
}
