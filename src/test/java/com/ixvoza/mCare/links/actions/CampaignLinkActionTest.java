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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaign links: the backend grants the subscriber access, tells of a booking, or asks first for the campaign's terms, and the campaign's page opens. */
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
        ScreensArea screens = backend.area(ScreensArea.class);
        assertTrue(screens.received.contains("mva/campaigns/SUMMER26/status"));

        // booked with the campaign's partner: its dialog tells of the booking, and its button opens the campaign
        screens.campaignBookings.put("SUMMER26", java.time.LocalDate.now().plusDays(3));
        Activity booked = ScreenFlow.open("mcare://page/Campaign");
        View dialog = shownDialog("RESULT_CAMPAIGN_SCREEN_KEY");
        assertTrue(ScreenFlow.texts(dialog), ScreenFlow.texts(dialog).contains("Your booking is on " + screens.campaignBookings.get("SUMMER26"))
                && ScreenFlow.shownView(dialog, "Other partner offers") != null);
        ScreenFlow.tapShown(dialog, "See the campaign");
        assertNotNull(ScreenFlow.await(booked, ClubeVivaFragment.class));

        // before its terms are accepted, the sheet shows the campaign's terms
        screens.campaignBookings.clear();
        screens.campaignsAccepted.clear();
        ScreenFlow.open("mcare://page/Campaign");
        View sheet = shownDialog("campaign_terms_and_conditions_screen");
        assertTrue(ScreenFlow.texts(sheet), ScreenFlow.texts(sheet).contains("Campaign SUMMER26: one entry per customer"));
    }

    /** Waits for the dialog fragment with this tag over the activity on top; returns its window's view once drawn. */
    private static View shownDialog(String tag) {
        DialogFragment[] shown = {null};
        assertTrue(tag, AppStart.runUntil(() -> (shown[0] = (DialogFragment) ((androidx.fragment.app.FragmentActivity) com.ixvoza.mCare.MCareApplication
                .getInstance().getCurrentActivity()).getSupportFragmentManager().findFragmentByTag(tag)) != null, 20));
        AppStart.runFor(1);
        return shown[0].requireDialog().getWindow().getDecorView();
    }

    @Test
    public void thirtyYearsCampaignShowsItsTermsThenItsPageOnceAccepted() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        // the sheet reads over the dashboard (its background lies behind its texts), and its close icon closes it
        View sheet = thirtyYearsSheet(home);
        View title = ScreenFlow.shownView(sheet, "30 years with you");
        assertTrue(ScreenFlow.covers((View) title.getParent(), title));
        ScreenFlow.tapShown(sheet, R.id.close_button_special_bottom_sheet);
        assertTrue(AppStart.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions") == null, 5));

        sheet = thirtyYearsSheet(home);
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

    @Test
    public void termsSheetShownWhenTheScreenIsRecreatedCloses() {
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> screen =
                org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
        com.ixvoza.mCare.ui.custom.SpecialBottomSheetBuilder builder = new com.ixvoza.mCare.ui.custom.SpecialBottomSheetBuilder();
        builder.setTitle("30 years with you");
        builder.setPrimaryButtonText("Accept");
        builder.build().show(screen.get().getSupportFragmentManager(), "campaign_30_years_terms_and_conditions");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the recreated sheet would have no actions: none of its buttons would close it
        screen.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions"));
    }

    /** Opens the thirty-years campaign's link and waits for its terms sheet over the home screen; returns the sheet's window. */
    private static View thirtyYearsSheet(HomeActivity home) {
        ScreenFlow.open("mcare://page/Campaign_30_Years");
        assertTrue(AppStart.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions") != null, 20));
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("campaign_30_years_terms_and_conditions"))
                .requireDialog().getWindow().getDecorView();
        AppStart.runFor(1);
        return sheet;
    }
}
