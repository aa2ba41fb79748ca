package com.ixvoza.mCare.ui.fragments;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;
import stubs.backend.ScreensArea;

import java.util.List;

import static org.junit.Assert.assertEquals;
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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")  // a phone's screen, whose my plan showed Data alone
    public void signedInUsersDashboardIsShownWithItsCards() throws Exception {
        // a bill of 90 euros more is due: 116 unpaid
        backend.area(BillsArea.class).issueBill(9000);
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
        assertTrue(shown, shown.contains(", Ana") && shown.contains("2.5 of 10 GB used") && shown.contains("Current bill\n116.00 €")
                && shown.contains("Clube Viva"));
        // the bill card tells of the last bill; the health plan's menu card and the plan's text card have words under their titles
        for (String words : new String[] {"Last bill: 90.00 €", "Doctors and pharmacies at partner prices", "Tap for details"}) {
            assertNotNull(words, ScreenFlow.scrollToShown(root, words));
        }

        // the campaigns: the legacy one first; Later leaves the next one shown and the backend keeps it
        ScreensArea screens = backend.area(ScreensArea.class);
        View campaign = (View) ScreenFlow.scrollToShown(root, "Roaming pass").getParent();
        // its picture shows at a size: at least half the card wide
        android.widget.ImageView image = campaign.findViewById(R.id.discovery_widget_promotions_page_image);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.showsPicture(image), 10));
        android.graphics.RectF drawn = new android.graphics.RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(drawn);
        assertTrue(drawn.toShortString(), drawn.width() >= campaign.getWidth() / 2f);
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "Later"));
        assertTrue(AppStart.runUntil(() -> screens.legacyAnswers.contains("L200 LATER")
                && ScreenFlow.shownView(root, "5 GB extra this month") != null, 10));
        assertTrue(screens.legacyCampaigns.containsKey("L200"));

        // the data counter's button opens the bolt-ons
        root.findViewById(R.id.fragment_home_dashboard_pull_to_refresh_scroll_view).scrollTo(0, 0);
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "Buy more data"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(home, AddonsBoltOnNavQuickActionFragment.class) != null, 10));
        ScreenFlow.tapShown(ScreenFlow.fragment(home, com.lorvolix.mva10.foundation.ui.navquickaction.NavQuickActionDialog.class)
                .requireDialog().getWindow().getDecorView(), R.id.closeButton);

        // the data used up: pulled down, the dashboard shows it locked
        backend.setDataUsed(10);
        pullToRefresh(root.findViewById(R.id.fragment_home_dashboard_pull_to_refresh_scroll_view));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(root, "Used up. Tap to see your options.") != null, 10));
        ScreenFlow.tapShown(root, "Used up. Tap to see your options.");
        View lock = ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CounterLock"))
                .requireDialog().getWindow().getDecorView();
        assertTrue(ScreenFlow.texts(lock), ScreenFlow.texts(lock).contains("Your data is used up"));
        ScreenFlow.tapShown(lock, "Not now");

        // the counters' last page opens my plan's, which shows the others
        ViewPager pager = root.findViewById(R.id.dashboard_card_large_pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        ScreenFlow.frames(root);
        View plan = ScreenFlow.await(home, com.ixvoza.mCare.ui.fragments.myplan.MyPlanUsagePageFragment.class).requireView();
        assertTrue(ScreenFlow.texts(plan), AppStart.runUntil(() -> ScreenFlow.shownView(plan, "Data") != null
                && ScreenFlow.shownView(plan, "Calls") != null, 10));
        home.onBackPressed();
        AppStart.runFor(1);

        // the bill card, in warning, opens the payment of what is due
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "116.00 €"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(home, PayNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        String pay = ScreenFlow.texts(ScreenFlow.fragment(home, PayNavQuickActionFragment.class).requireView());
        assertTrue(pay, pay.contains("116"));
    }

    /** A dashboard card whose layout names its background colour shows it. */
    @Test
    public void aCardTakesTheBackgroundColourItsLayoutNames() {
        android.util.AttributeSet attrs = org.robolectric.Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mva10CardBackgroundColor, "#FFE60000").build();
        View card = new com.ixvoza.mCare.ui.custom.MVA10CardView(org.robolectric.RuntimeEnvironment.getApplication(), attrs);
        assertEquals(0xFFE60000, ((com.google.android.material.card.MaterialCardView) card.findViewById(R.id.cardView))
                .getCardBackgroundColor().getDefaultColor());
    }

    /** Pulls the dashboard down from its top, as a user refreshing it does. */
    private static void pullToRefresh(View scroller) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int y = 0; y <= 600; y += 50) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + y, action, scroller.getWidth() / 2f, 20 + y, 0);
            scroller.dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.runFor(2);
    }

    /** Shown, laid out with a size and at least partly inside the window. */
    private static boolean inWindow(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }
}
