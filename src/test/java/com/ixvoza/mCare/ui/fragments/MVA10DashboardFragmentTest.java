package com.ixvoza.mCare.ui.fragments;

import android.graphics.Rect;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The dashboard after sign-in: shown in the window with its greeting and the cards the configuration names. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MVA10DashboardFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A postpaid line's dashboard: its plan's counters, its bill and its loyalty points, each from its own request. */
    @Test
    public void signedInUsersDashboardIsShownWithItsCards() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        List<String> received = backend.area(ScreensArea.class).received;
        assertTrue(received.toString(), AppStart.runUntil(() -> received.containsAll(List.of("mva/dashboard/counters",
                "mva/dashboard/billing", "mva/dashboard/clubeviva")), 10));
        AppStart.runFor(1);
        MVA10DashboardFragment dashboard = ScreenFlow.fragment(home, MVA10DashboardFragment.class);
        assertNotNull(dashboard);

        View root = dashboard.requireView();
        View greeting = root.findViewById(R.id.home_dashboard_voice_of_vodafone_welcome_message);
        assertTrue(inWindow(root) && inWindow(greeting) && inWindow(root.findViewById(R.id.home_dashboard_top_card)));
        for (int card : new int[]{R.id.home_dashboard_top_card, R.id.home_dashboard_left_card,
                R.id.home_dashboard_right_top_card, R.id.home_dashboard_right_bottom_card}) {
            View content = root.findViewById(card).findViewById(R.id.dashboard_card_content_container);
            assertTrue(content.isShown() && content.getWidth() > 0 && content.getHeight() > 0);
        }
        String shown = ScreenFlow.texts(root);
        // the bill card's amount is the account's unpaid bill, as the bills screen shows it
        assertTrue(shown, shown.contains(", Ana") && shown.contains("2.5 of 10 GB used") && shown.contains("Current bill\n26.00 €")
                && shown.contains("Clube Viva"));

        // the campaigns: the legacy one first; Later leaves the next one shown and the backend keeps it
        ScreensArea screens = backend.area(ScreensArea.class);
        assertNotNull(ScreenFlow.scrollToShown(root, "Roaming pass"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "Later"));
        assertTrue(AppStart.runUntil(() -> screens.legacyAnswers.contains("L200 LATER")
                && ScreenFlow.shownView(root, "5 GB extra this month") != null, 10));
        assertTrue(screens.legacyCampaigns.containsKey("L200"));
    }

    /** Shown, laid out with a size and at least partly inside the window. */
    private static boolean inWindow(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }
}
