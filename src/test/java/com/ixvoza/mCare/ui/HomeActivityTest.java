package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.MenuRequest;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.storage.database.LanguageDao;
import com.ixvoza.mCare.ui.custom.rate.RateMeCommentDialog;
import com.ixvoza.mCare.ui.custom.rate.RateMeInitialSheet;
import com.ixvoza.mCare.ui.custom.rate.RateMeThankYouSheet;
import com.ixvoza.mCare.ui.fragments.ExclamationMarkWhiteFragment;
import com.ixvoza.mCare.ui.fragments.LoginErrorOverlayFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.fragments.MVA10DashboardFragment;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.tealium.library.Tealium;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: the splash, the home screen's states, its login and the extras it is sent. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HomeActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void backendUp() {
        backend.setUnavailable(null);
    }

    private static <T extends Fragment> T shown(Activity home, Class<T> type) {
        for (Fragment fragment : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static boolean showsText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    /** A returning user (walkthrough seen, the backend's terms version accepted) signed in on the dashboard. */
    private static HomeActivity dashboard() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // only what is started from here on counts
        }
        return home;
    }

    /** Sends a later request of the signed-in user; returns the intent its answer made the app start. */
    private static Intent laterRequest(HomeActivity home) {
        TaskExecutor.getDefault().submitRequest(new MenuRequest(home));
        assertTrue(AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void loggedOutStartLoadsReferenceDataAndShowsTheSignInPage() {
        Activity home = AppStart.launch();

        assertTrue(home instanceof HomeActivity);
        LoginFragment login = shown(home, LoginFragment.class);
        assertNotNull(login);
        WebView web = login.requireView().findViewById(R.id.fragment_login_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/sso/authorize"));
        assertEquals("<br>", Session.getInstance().getConfigValue("SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG"));
    }

    @Test
    public void withoutTheServersReferenceDataTheNextStartUsesTheCachedCopy() throws Exception {
        AppStart.launch();
        // a new process: the reference data is only in the response cache
        java.lang.reflect.Field values = com.ixvoza.mCare.UserSession.class.getDeclaredField("sessionValues");
        values.setAccessible(true);
        values.set(null, null);
        backend.stop();
        try {
            AppStart.launch();
            assertEquals("<br>", Session.getInstance().getConfigValue("SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG"));
        } finally {
            backend.start(BackendServer.DEFAULT_PORT);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void wrongPasswordShowsTheLoginError() throws Exception {
        HomeActivity home = AppStart.launchAndSignIn("demo", "wrong");

        assertTrue(AppStart.runUntil(() -> showsText(home, "Wrong username or password."), 10));
        // under a title that tells of an error, both read on the lightbox's own background, which covers the wallpaper
        View box = shown(home, ExclamationMarkWhiteFragment.class).requireView();
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(box, "Something went wrong"))
                && ScreenFlow.readable((TextView) ScreenFlow.shownView(box, "Wrong username or password."))
                && ScreenFlow.covers(box, home.findViewById(R.id.activity_home_content)));
        assertNull(shown(home, MVA10DashboardFragment.class));
    }

    @Test
    public void storedTokenSignsInFromTheSplashOnTheNextStart() throws Exception {
        dashboard();

        HomeActivity next = (HomeActivity) AppStart.launch();

        assertNotNull(shown(next, MVA10DashboardFragment.class));
        assertNull(shown(next, LoginFragment.class));
    }

    @Test
    public void aNewVersionOfTheTextsIsStoredAndShownOnTheNextStart() throws Exception {
        dashboard();
        for (String time : new String[]{"morning", "afternoon", "evening"}) {
            backend.changeText("EN", "texts.mva10.dashboard.voiceofvodafone." + time, "Welcome back, <<name>>");
        }

        HomeActivity next = (HomeActivity) AppStart.launch();

        MVA10DashboardFragment dashboard = shown(next, MVA10DashboardFragment.class);
        TextView greeting = dashboard.requireView().findViewById(R.id.home_dashboard_voice_of_vodafone_welcome_message);
        assertEquals("Welcome back, Ana", greeting.getText().toString());
        // version 3, then one for each changed text
        assertEquals(6, LanguageDao.getLanguageVersion(0, CountryCode.ENGLISH));
    }

    @Test
    public void logoutEndsTheTokenAndShowsTheSignInPage() throws Exception {
        HomeActivity home = dashboard();
        String token = Session.getInstance().getAccountId();

        AppStart.deliver(home, new Intent(home, HomeActivity.class).putExtra("logout", true));

        assertTrue(AppStart.runUntil(() -> !backend.isValidAccessToken(token), 10));
        assertNotNull(shown(home, LoginFragment.class));
        assertNull(AppPreferences.ssoAccessTokenPref.get());
    }

    @Test
    public void sessionEndedOnTheServerForcesLogoutOnTheNextRequest() throws Exception {
        HomeActivity home = dashboard();
        backend.endSessions();

        Intent intent = laterRequest(home);
        assertTrue(intent.hasExtra("sso_invalid_token"));
        AppStart.deliver(home, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_dialog_button_positive).performClick();
        AppStart.runFor(1);

        assertNotNull(shown(home, LoginFragment.class));
        assertNull(AppPreferences.ssoAccessTokenPref.get());
        assertFalse(Session.getInstance().isLoggedIn());
    }

    @Test
    public void unavailableServiceShowsTheServersMessage() throws Exception {
        HomeActivity home = dashboard();
        backend.setUnavailable("Back at 6 am.");

        Intent intent = laterRequest(home);
        assertEquals("Back at 6 am.", intent.getStringExtra("service_unavailable_message"));
        AppStart.deliver(home, intent);

        assertTrue(showsText(home, "Back at 6 am."));
        assertNull(shown(home, MVA10DashboardFragment.class));
    }

    @Test
    public void returningUsersSignInEndsOnTheDashboardGreetedByName() throws Exception {
        HomeActivity home = dashboard();

        assertEquals(11, home.getStateMachine().getCurrentState());
        MVA10DashboardFragment dashboard = shown(home, MVA10DashboardFragment.class);
        TextView greeting = dashboard.requireView().findViewById(R.id.home_dashboard_voice_of_vodafone_welcome_message);
        assertTrue(greeting.getText().toString().endsWith(", Ana"));
    }

    /** The analytics host's rating command over the dashboard; "I don't like the app" opens the comment sheet, which sends and thanks. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ratingsCommentIsTypedWarnedPastItsLimitAndSent() throws Exception {
        HomeActivity home = dashboard();
        // the analytics host's tag configuration names the send, and sends its rating command
        org.koin.java.KoinJavaComponent.<AnalyticsTracker2>get(AnalyticsTracker2.class).loadUdlData(com.google.gson.JsonParser
                .parseString("[{\"action\": \"Event Click Send At Rate Me Comment\"}]").getAsJsonArray());
        Tealium udl = Tealium.getInstance("UDL");
        udl.getRemoteCommand("rating").invoke(new org.json.JSONObject());
        AppStart.runFor(1);
        // the first sheet reads its title, and its close closes it; the next command opens it again
        View first = sheet(home, RateMeInitialSheet.class);
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(first, "Do you like the app?")));
        ScreenFlow.tapShown(first, R.id.rate_me_initial_dialog_close_icon);
        AppStart.runFor(1);
        assertNull(ScreenFlow.fragment(home, RateMeInitialSheet.class));
        udl.getRemoteCommand("rating").invoke(new org.json.JSONObject());
        AppStart.runFor(1);
        ScreenFlow.tapShown(sheet(home, RateMeInitialSheet.class), "I don't like the app");
        AppStart.runFor(1);
        View sheet = sheet(home, RateMeCommentDialog.class);
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(sheet, "What can we do better?")));
        android.widget.EditText comment = (android.widget.EditText) ScreenFlow.shownView(sheet, R.id.rate_me_comment_dialog_edittext);
        ScreenFlow.type(comment, "x".repeat(256));
        assertNotNull(ScreenFlow.shownView(sheet, "You have reached the limit of 255 characters."));
        ScreenFlow.type(comment, "Slow to open");
        assertNull(ScreenFlow.shownView(sheet, "You have reached the limit of 255 characters."));
        // Send hands the comment to the analytics host and thanks the user
        ScreenFlow.tapShown(sheet, "Send");
        AppStart.runFor(1);
        View thanks = sheet(home, RateMeThankYouSheet.class);
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(thanks, "Thank you for your feedback!")));
        ScreenFlow.tapShown(thanks, R.id.rate_me_thank_you_dialog_close_icon);
        AppStart.runFor(1);
        assertNull(ScreenFlow.fragment(home, RateMeThankYouSheet.class));
        // the comment's event is in the analytics SDK (which holds it until it knows the visitor's id)
        assertTrue(java.util.stream.Stream.concat(udl.getSentDispatches().stream(), udl.getQueuedDispatches().stream())
                .anyMatch(dispatch -> "Slow to open".equals(dispatch.get("context_rating_comment"))));
    }

    /** The window of the bottom sheet of this type that the home screen shows. */
    private static View sheet(HomeActivity home, Class<? extends androidx.fragment.app.DialogFragment> type) {
        return ScreenFlow.fragment(home, type).requireDialog().getWindow().getDecorView();
    }

    @Test
    public void deeplinkAndMenuEntryExtrasOpenTheirScreens() throws Exception {
        HomeActivity home = dashboard();

        DeepLinkManager.setPendingLink(Uri.parse("mcare://page/Settings_Home"));
        AppStart.deliver(home, new Intent(home, HomeActivity.class).putExtra("deeplink", "deeplink"));
        assertEquals(ReactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        String terms = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/terms/en/terms.html";
        AppStart.deliver(home, new Intent(home, HomeActivity.class).putExtra("menu_entry", new MenuEntry("url", terms)));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(terms, browser.getStringExtra(BrowserActivity.urlKey));
    }

    @Test
    public void closingAScreenGoesBackToTheDashboardWithoutTheHomeScreensOverlays() throws Exception {
        HomeActivity home = dashboard();
        // an overlay of the home screen, as UiMessageHelper shows a request's error there
        android.os.Bundle error = new android.os.Bundle();
        error.putString("descriptionTop", "Not now.");
        home.attachFragment(home.getPrimaryFlipper(), new LoginErrorOverlayFragment(), error, 0, 0, false);
        AppStart.runFor(1);
        assertNotNull(ScreenFlow.shownView(home.getWindow().getDecorView(), "Something went wrong"));
        assertFalse(home.getFragments(home.getPrimaryFlipper()).isEmpty());
        Activity screen = ScreenFlow.open("mcare://page/Bill_Home");

        screen.findViewById(R.id.fragment_menu_close_button).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        AppStart.deliver(home, back);

        assertTrue(home.getFragments(home.getPrimaryFlipper()).isEmpty());
        assertNotNull(shown(home, MVA10DashboardFragment.class));
        assertEquals(11, home.getStateMachine().getCurrentState());
    }

    @Test
    public void anOverlayAddedWithoutAnimationOverAnotherShowsItsText() throws Exception {
        HomeActivity home = dashboard();
        android.os.Bundle first = new android.os.Bundle();
        first.putString("descriptionTop", "Not now.");
        home.attachFragment(home.getPrimaryFlipper(), new LoginErrorOverlayFragment(), first, 0, 0, false);
        AppStart.runFor(1);
        // a second overlay over the first, as a second request's error is shown over the first one's
        android.os.Bundle second = new android.os.Bundle();
        second.putString("descriptionTop", "Try again later.");
        home.attachFragment(home.getPrimaryFlipper(), new LoginErrorOverlayFragment(), second, 0, 0, false);
        AppStart.runFor(1);
        assertNotNull(ScreenFlow.texts(home.getWindow().getDecorView()),
                ScreenFlow.shownView(home.getWindow().getDecorView(), "Try again later."));
    }
}
