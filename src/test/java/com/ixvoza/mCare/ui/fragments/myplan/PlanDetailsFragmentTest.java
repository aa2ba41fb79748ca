package com.ixvoza.mCare.ui.fragments.myplan;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertTrue;

/** My plan's tabs, opened by their deep links: the tariff the backend describes, the last communications, the usage counters. */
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
    public void usageTabShowsTheCounters() throws Exception {
        ScreenFlow.signIn();
        // the counters that mva/counters/inplan answered
        Activity usage = ScreenFlow.open("mcare://page/My_Plan_Usage");
        View counters = ScreenFlow.await(usage, MyPlanUsagePageFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(counters, "Data") != null, 10));
        assertTrue(backend.area(ScreensArea.class).received.contains("mva/counters/inplan"));
    }

    @Test
    public void detailsTabShowsThePlan() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Details");
        View page = ScreenFlow.await(activity, PlanDetailsFragment.class).requireView();
        assertTrue(backend.area(ScreensArea.class).received.contains("RESTv2/productinfo.json"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(page, "Red M") != null, 10));
        // (the host's web view measures no size: it counts as shown when it and its parents are)
        assertTrue(page.findViewById(R.id.planDetailsMainDescription).isShown());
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
        ScreenFlow.tapShown(page, "Top up now");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(activity,
                com.ixvoza.mCare.ui.fragments.TopupNavQuickActionFragment.class) != null, 10));
    }
}
