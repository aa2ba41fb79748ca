package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support popup from the Services menu's support icon, then from its link, its authentication already answered
 * when it sets its listener (as on a busy device): its landing page and tabs in the window; its call tab opens the
 * double support call screen, whose "Call us" opens the support chat. With the fibre service current, it shows the fixed tabs: its technicians' tab opens their chat.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SupportPopupFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        backend.area(FixedArea.class).addFixedService();
    }

    @After
    public void noSessionOfTheSwitchedService() {
        Session.setCurrent(Session.createNew());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void popupShowsItsPageAndItsCallTabOpensTheSupportCards() throws Exception {
        ScreenFlow.signIn();
        // the Services menu's support icon, tapped where it shows above its "Help", opens the popup over the menu
        Activity menu = ScreenFlow.open("mcare://submenu/1");
        ScreenFlow.tap(ScreenFlow.scrollToShown(menu.getWindow().getDecorView(), "Services"));
        Activity services = AppStart.follow(shadowOf(menu).getNextStartedActivity());
        View orb = services.findViewById(com.ixvoza.mCare.R.id.fragment_menu_support_button);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(orb, "Help") != null, 20));
        ScreenFlow.tap(ScreenFlow.shownView(orb, view -> view instanceof android.widget.ImageView));
        assertNotNull(ScreenFlow.await(services, SupportPopupFragment.class));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(services.getWindow().getDecorView(), "How can we help?") != null, 10));

        Activity home = openAnswered("mcare://page/Tobi_Home");
        View window = home.getWindow().getDecorView();
        assertNotNull(ScreenFlow.texts(window), ScreenFlow.shownView(window, "How can we help?"));
        assertNotNull(ScreenFlow.shownView(window, "We are here to help"));
        // the option tabs lie on the popup's white, where the code's grey and black tell the unchosen and the chosen apart
        for (String tab : new String[] {"FAQ", "Chat", "Call", "Forum", "Stores"}) {
            android.widget.TextView words = (android.widget.TextView) ScreenFlow.shownView(window, tab);
            assertEquals(tab, android.graphics.Color.WHITE, ScreenFlow.behind(words, words.getTotalPaddingLeft() + (int) words.getLayout().getLineRight(0) + 2));
            // each tab's word stands whole on one line
            assertEquals(tab, 1, words.getLayout().getLineCount());
            assertEquals(tab, 0, words.getLayout().getEllipsisCount(0));
        }
        ScreenFlow.tapShown(window, "Call");

        SupportMultiCallMenuFragment cards = ScreenFlow.await(home, SupportMultiCallMenuFragment.class);
        assertNotNull(cards);
        View cardsWindow = cards.requireActivity().getWindow().getDecorView();
        assertNotNull(ScreenFlow.texts(cardsWindow), ScreenFlow.shownView(cardsWindow, "Questions about your account"));
        assertNull(ScreenFlow.texts(cardsWindow), ScreenFlow.shownView(cardsWindow, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).length() == 0));
        ScreenFlow.tapShown(cardsWindow, "Call us");
        assertEquals("https://www.example.com/chat", browsed(cards.requireActivity()));

        ScreenFlow.open("mcare://serviceswitch?service=" + FixedArea.SERVICE);
        assertTrue(AppStart.runUntil(() -> Session.getInstance().isFixedServiceContext(), 20));
        Activity fibre = openAnswered("mcare://page/Tobi_Home");
        View fibreWindow = fibre.getWindow().getDecorView();
        assertNotNull(ScreenFlow.texts(fibreWindow), ScreenFlow.shownView(fibreWindow, "Help with your fibre"));
        ScreenFlow.tapShown(fibreWindow, "Technicians");
        assertEquals("https://www.example.com/fibre/technicians", browsed(fibre));
    }

    @Test
    public void tabsWithoutAnActionKeepThePopupAndTheCallTabStillOpensTheCards() throws Exception {
        ScreenFlow.signIn();
        java.util.Map<String, String> settings = Session.getCustomReferenceData();
        String help = settings.get("TWENTY_FOUR_SEVEN_HELP");
        // the FAQ and call tabs' entries come without their action
        String withoutActions = help.replace(",\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/faq\"}", "")
                .replace(",\"action\":{\"type\":\"call\",\"value\":\"16912\"}", "");
        assertEquals(-1, withoutActions.indexOf("example.com/faq"));
        assertEquals(-1, withoutActions.indexOf("\"type\":\"call\""));
        settings.put("TWENTY_FOUR_SEVEN_HELP", withoutActions);
        try {
            Activity home = openAnswered("mcare://page/Tobi_Home");
            View window = home.getWindow().getDecorView();
            ScreenFlow.tapShown(window, "FAQ");
            assertNotNull(ScreenFlow.texts(window), ScreenFlow.shownView(window, "How can we help?"));
            ScreenFlow.tapShown(window, "Call");
            assertNotNull(ScreenFlow.await(home, SupportMultiCallMenuFragment.class));
        } finally {
            settings.put("TWENTY_FOUR_SEVEN_HELP", help);
        }
    }

    /** The address of the app's browser that the activity starts next. */
    static String browsed(Activity activity) {
        assertTrue(AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));
        return shadowOf(activity).getNextStartedActivity().getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey);
    }

    /** Follows the link with an executor that hands back the authentication request only once its worker is done. */
    private static Activity openAnswered(String link) throws Exception {
        Field instance = TaskExecutor.class.getDeclaredField("defaultInstance");
        Field pool = TaskExecutor.class.getDeclaredField("pool");
        instance.setAccessible(true);
        pool.setAccessible(true);
        Object running = instance.get(null);
        int cpus = Runtime.getRuntime().availableProcessors();
        instance.set(null, new TaskExecutor("ANSWERED", cpus * 2 + 4, cpus + 3) {
            @Override
            public <R extends BaseResponse> ServiceCallTask<R> submitRequestInGroup(SessionAwareRequest<R> request, TaskGroup group) {
                ServiceCallTask<R> task = super.submitRequestInGroup(request, group);
                long end = System.currentTimeMillis() + 20000;
                try {
                    while (request instanceof AuthenticationContextRequest && System.currentTimeMillis() < end
                            && (!task.isDone() || ((ThreadPoolExecutor) pool.get(this)).getActiveCount() > 0)) {
                        Thread.sleep(10);
                    }
                } catch (ReflectiveOperationException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return task;
            }
        });
        try {
            return ScreenFlow.open(link);
        } finally {
            instance.set(null, running);
        }
    }
}
