package com.ixvoza.mCare.ui.fragments.myplan;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.CallMeFragmentTest;
import com.ixvoza.mCare.ui.fragments.CallMeSchedulingMenuFragment;
import com.ixvoza.mCare.ui.fragments.CallMeSchedulingSuccessOverlayFragment;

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

/** My plan's tabs, opened by their deep links: the tariff the backend describes and the action under it, the last communications, the usage counters, the top-ups. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PlanDetailsFragmentTest {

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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")  // a phone's screen, whose usage list showed its first section alone
    public void usageTabShowsTheCounters() throws Exception {
        backend.setDataUsed(10);
        try {
            ScreenFlow.signIn();
            // the counters that mva/counters/inplan answered
            MyPlanUsagePageFragment usage = ScreenFlow.await(ScreenFlow.open("mcare://page/My_Plan_Usage"), MyPlanUsagePageFragment.class);
            View counters = usage.requireView();
            assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(counters, "Data") != null, 10));
            assertTrue(backend.area(ScreensArea.class).received.contains("mva/counters/inplan"));
            // every section shows in the page, one below the other: Calls under Data, the spending limit last
            String[] sections = {"In your plan", "Data", "Calls", "Outside your plan", "Spending limit"};
            assertTrue(ScreenFlow.texts(counters), AppStart.runUntil(() -> {
                int top = -1;
                for (String section : sections) {
                    View shown = ScreenFlow.shownView(counters, section);
                    android.graphics.Rect at = new android.graphics.Rect();
                    if (shown == null || !shown.getGlobalVisibleRect(at) || at.top < top) {
                        return false;
                    }
                    top = at.bottom;
                }
                return true;
            }, 10));
            // the data used up is locked: tapped, it tells why
            ScreenFlow.tap(ScreenFlow.scrollToShown(counters, "Used up. Tap to see your options."));
            androidx.fragment.app.DialogFragment lock = (androidx.fragment.app.DialogFragment) usage.requireActivity()
                    .getSupportFragmentManager().findFragmentByTag("UsageCounterLock");
            assertTrue(ScreenFlow.texts(lock.requireDialog().getWindow().getDecorView()).contains("Your data is used up"));
            lock.dismiss();
            AppStart.runFor(1);
            // what the line spent outside its plan, and its spending limit: its entry opens the current limit, whose Change
            // opens the limits' screen, and closes it
            assertNotNull(ScreenFlow.scrollToShown(counters, "3.20 € of your 30.00 € limit"));
            ScreenFlow.tap(ScreenFlow.scrollToShown(counters, "Current limit"));
            AppStart.runFor(1);
            assertNotNull(ScreenFlow.scrollToShown(counters, "30.00 €"));
            ScreenFlow.tap(ScreenFlow.scrollToShown(counters, "Change"));
            assertEquals(com.ixvoza.mCare.react.ReactScreen.EXTRA_LIMITS.toString(), org.robolectric.Shadows.shadowOf(usage.requireActivity())
                    .getNextStartedActivity().getStringExtra("JourneyModuleName"));
            ScreenFlow.tap(ScreenFlow.scrollToShown(counters, "Current limit"));
            AppStart.runFor(1);
            assertNull(ScreenFlow.shownView(counters, "30.00 €"));
            // and Secure Net, the supplementary services' journey
            ScreenFlow.tap(ScreenFlow.scrollToShown(counters, "Secure Net"));
            AppStart.runFor(1);
            assertEquals("supplementary_services", org.robolectric.Shadows.shadowOf(usage.requireActivity())
                    .getNextStartedActivity().getStringExtra("productType"));
        } finally {
            backend.setDataUsed(2.5);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void detailsTabShowsThePlan() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Details");
        View page = ScreenFlow.await(activity, PlanDetailsFragment.class).requireView();
        assertTrue(backend.area(ScreensArea.class).received.contains("RESTv2/productinfo.json"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(page, "Red M") != null, 10));
        // (the host's web view measures no size: it counts as shown when it and its parents are)
        assertTrue(page.findViewById(R.id.planDetailsMainDescription).isShown());
        // the top bar's title reads on the white page
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(activity.getWindow().getDecorView(), "My plan")));
        // the Promotions tab's offer rows read on its white page
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Promotions"));
        ScreenFlow.frames(activity.getWindow().getDecorView());
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Roaming pass") != null, 10));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(activity.getWindow().getDecorView(), "Roaming pass")));
    }

    @Test
    public void detailsTabOffersTheUserGroupsTariffActionWhileItShows() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Usage");
        View window = ScreenFlow.await(activity, MyPlanUsagePageFragment.class).requireActivity().getWindow().getDecorView();
        AppStart.runFor(2);
        // the details page, created off screen, offers nothing over the usage tab
        assertNull(ScreenFlow.shownView(window, R.id.stickyButton));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Details"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, "Find other plans") != null, 10));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Usage"));
        assertNull(ScreenFlow.shownView(window, R.id.stickyButton));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Details"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, "Find other plans") != null, 10));
        ScreenFlow.tapShown(window, "Find other plans");
        View tariffs = ScreenFlow.await(activity, com.ixvoza.mCare.ui.fragments.OffersAndExtrasBrowserFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(tariffs, "Plans you can choose") != null, 10));
    }

    @Test
    public void detailsTabsCallMeActionRequestsTheCall() throws Exception {
        backend.myTariffActionType = "callMeForMoreTariffs";
        try {
            tapTheDetailsTabsAction("Call me about other plans");
            // the confirmation's buttons in words
            View confirmation = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(ScreenFlow.shownView(confirmation, "Cancel") != null);
            ScreenFlow.tapShown(confirmation, "Confirm");
            ScreensArea area = backend.area(ScreensArea.class);
            assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 now"), 10));
            Activity result = com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity();
            View shown = ScreenFlow.await(result, com.ixvoza.mCare.ui.fragments.CallMeFinalFragment.class).requireView();
            assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(shown, "We'll call you soon.") != null, 10));
        } finally {
            backend.myTariffActionType = "seeMoreTariffs";
        }
    }

    @Test
    public void detailsTabsCallMeActionSchedulesTheCallWhileTheCentreIsClosed() throws Exception {
        backend.myTariffActionType = "callMeForMoreTariffs";
        ScreensArea area = backend.area(ScreensArea.class);
        area.callCentreOpen = false;
        try {
            Activity plan = tapTheDetailsTabsAction("Call me about other plans");
            View window = plan.getWindow().getDecorView();
            for (String leave : new String[] {"Close", "Back to home"}) {
                // confirmed, the centre answers with the days it can call: the scheduling page shows in My plan's place
                ScreenFlow.tapShown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
                CallMeSchedulingMenuFragment scheduling = ScreenFlow.await(plan, CallMeSchedulingMenuFragment.class);
                assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.shownView(window, "Schedule the call") != null, 10));
                assertNull(ScreenFlow.shownView(window, "Call me about other plans"));
                // the second day offered, at 11:00, reaches the backend; the confirmation shows it, its Close leaves the form
                String day = CallMeFragmentTest.pick((RecyclerView) ScreenFlow.shownView(window, R.id.fragment_menu_call_me_scheduling_date_picker_rv), 1).getText().toString();
                CallMeFragmentTest.pick((RecyclerView) ScreenFlow.shownView(window, R.id.fragment_menu_call_me_scheduling_time_picker_rv), 2);
                area.requestedCalls.clear();
                ScreenFlow.tapShown(window, "Schedule the call");
                String slot = "912345678 " + java.time.LocalDate.now().plusDays(2) + "T11:00:00";
                assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains(slot), 10));
                ScreenFlow.tapShown(CallMeFragmentTest.shownConfirmation(plan, scheduling, day), leave);
                if (leave.equals("Back to home")) {
                    assertEquals(com.ixvoza.mCare.ui.HomeActivity.class.getName(),
                            org.robolectric.Shadows.shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
                    break;
                }
                assertNull(ScreenFlow.fragment(plan, CallMeSchedulingSuccessOverlayFragment.class));
                assertNotNull(ScreenFlow.shownView(window, "Schedule the call"));
                // the back key leads back to My plan, whose action asks again
                plan.onBackPressed();
                assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.shownView(window, "Schedule the call") == null
                        && ScreenFlow.shownView(window, "Call me about other plans") != null, 10));
                ScreenFlow.tapShown(window, "Call me about other plans");
                AppStart.runFor(1);
            }
        } finally {
            backend.myTariffActionType = "seeMoreTariffs";
            area.callCentreOpen = true;
        }
    }

    @Test
    public void detailsTabsFlexActionOpensTheFlexPage() throws Exception {
        backend.flexProfile = true;
        try {
            org.robolectric.shadows.ShadowActivity plan = org.robolectric.Shadows.shadowOf(tapTheDetailsTabsAction("Build your combination"));
            assertTrue(AppStart.runUntil(() -> plan.peekNextStartedActivity() != null, 10));
            android.content.Intent browser = plan.getNextStartedActivity();
            assertEquals(com.ixvoza.mCare.ui.BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals("https://www.example.com/flex", browser.getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));
        } finally {
            backend.flexProfile = false;
        }
    }

    /** Signs in, opens the plan's details and taps the action that it offers under the plan with these words; returns its activity. */
    private static Activity tapTheDetailsTabsAction(String words) throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Details");
        Activity plan = ScreenFlow.await(activity, PlanDetailsFragment.class).requireActivity();
        View window = plan.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, words) != null, 10));
        ScreenFlow.tapShown(window, words);
        AppStart.runFor(1);
        return plan;
    }

    @Test
    public void lastCommunicationsLinkOpensItsTab() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Last_Communications");
        MyPlanLastCommunicationsFragment calls = ScreenFlow.await(activity, MyPlanLastCommunicationsFragment.class);
        // the tab is the pager's page in the window, holding the React last-calls screen
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(calls.requireView(), R.id.rnframeLayout) != null, 10));
        assertTrue(calls.getChildFragmentManager().getFragments().get(0) instanceof com.facebook.react.ReactFragment);
    }

    @Test
    public void topupsTabShowsItsCardsAndTopsUp() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan");
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Top-ups"));
        ScreenFlow.frames(activity.getWindow().getDecorView());
        // the cards that mva/configuration/content/topups names: the account has no automatic top-up yet
        View page = ScreenFlow.await(activity, MyPlanTopupsPageFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(page, "Top up now") != null, 10));
        assertTrue(ScreenFlow.scrollToShown(page, "Top up on set days or when the balance is low") != null);
        // the menu card's entry opens its page
        ScreenFlow.tap(ScreenFlow.scrollToShown(page, "Stored cards (2)"));
        View cards = ScreenFlow.await(activity, com.ixvoza.mCare.ui.fragments.StoredCardsFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(cards, "**** 4242") != null, 10));
        // the list is back at its top after another tab
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) ScreenFlow.shownView(page,
                view -> view instanceof androidx.recyclerview.widget.RecyclerView);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Details"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Top-ups"));
        assertEquals(0, list.computeVerticalScrollOffset());
        ScreenFlow.tapShown(page, "Top up now");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(activity,
                com.ixvoza.mCare.ui.fragments.TopupNavQuickActionFragment.class) != null, 10));
    }
}
