package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.cloud.messaging.CloudMessagingService;
import com.ixvoza.mCare.cloud.messaging.PushDelivery;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.ui.fragments.EmailNotValidatedFragment;
import com.ixvoza.mCare.ui.fragments.EmptyPortfolioFragment;
import com.ixvoza.mCare.ui.fragments.ExclamationMarkWhiteFragment;
import com.ixvoza.mCare.ui.fragments.LoginErrorOverlayFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.fragments.MVA10DashboardFragment;
import com.ixvoza.mCare.ui.fragments.NotificationMsisdnConflictOverlayFragment;
import com.ixvoza.mCare.ui.fragments.UnderAgeOverlayFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.PushArea;
import stubs.backend.ScreensArea;

import static com.ixvoza.mCare.react.ReactActivityTest.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login's gates: the user data that the backend answers for the account stops the login at its screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class LoginGatesTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @org.junit.After
    public void clearGates() {
        ScreensArea area = backend.area(ScreensArea.class);
        area.emailValidated = true;
        area.subscriberAge = 34;
        // the account's own service again, and no session with an empty portfolio for the next test
        backend.setServices("912345678");
        Session.setCurrent(Session.createNew());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void unvalidatedEmailStopsTheLoginAndResendsTheValidation() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.emailValidated = false;
        HomeActivity home = ScreenFlow.signIn();
        EmailNotValidatedFragment gate = ScreenFlow.await(home, EmailNotValidatedFragment.class);
        AppStart.runFor(1);
        assertNotNull(ScreenFlow.shownView(gate.requireView(), "Validate your e-mail address"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(gate.requireView(), "Validate your e-mail address")));
        assertNotNull(ScreenFlow.shownView(gate.requireView(), "Log out"));
        ScreenFlow.tapShown(gate.requireView(), "Resend the e-mail");
        assertTrue(AppStart.runUntil(() -> area.validationEmailsSent == 1, 10));
    }

    @Test
    public void underAgeSubscriberOpensTheFormOrIsSentBackToTheLogin() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.subscriberAge = 14;
        HomeActivity home = ScreenFlow.signIn();
        UnderAgeOverlayFragment gate = ScreenFlow.await(home, UnderAgeOverlayFragment.class);
        AppStart.runFor(1);
        // its main button opens the under-age form in the phone's browser
        ScreenFlow.tapShown(gate.requireView(), R.id.fragment_under_age_primary_button);
        assertEquals("https://www.example.com/underage-form", shadowOf(home).getNextStartedActivity().getDataString());
        int logouts = backend.getLogoutCount();
        ScreenFlow.tapShown(gate.requireView(), R.id.fragment_under_age_secondary_button);
        // back on the login screen once the gate's logout has reached the server, before anyone can sign in again
        assertTrue(AppStart.runUntil(() -> !gate.isAdded() && ScreenFlow.fragment(home, LoginFragment.class) != null
                && backend.getLogoutCount() == logouts + 1, 10));

        // an adult signs in; a switch to an under-age subscriber's line shows the gate over the whole dashboard
        area.subscriberAge = 34;
        backend.setServices("912345678", "913000000");
        AppStart.signIn(home, "demo", "demo123");
        View dashboard = ScreenFlow.await(home, MVA10DashboardFragment.class).requireView();
        area.subscriberAge = 14;
        ScreenFlow.open("mcare://serviceswitch?service=913000000");
        UnderAgeOverlayFragment switched = ScreenFlow.await(home, UnderAgeOverlayFragment.class);
        AppStart.runFor(1);
        assertTrue(ScreenFlow.covers(switched.requireView(), dashboard));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pushForAnotherNumberOffersToSwitchToIt() throws Exception {
        backend.setServices("912345678", "913000000");
        HomeActivity home = ScreenFlow.signIn();
        Map<String, String> other = backend.area(PushArea.class).send("919999999", "Bill ready", "Your bill is ready", "mcare://page/Bill_Home");
        PushDelivery.message(CloudMessagingService.class, home.getString(R.string.gcm_defaultSenderId), other);
        NotificationMsisdnConflictOverlayFragment gate = ScreenFlow.await(home, NotificationMsisdnConflictOverlayFragment.class);
        // the number is not in the account's portfolio: the gate offers to sign in with it
        String shown = ScreenFlow.texts(gate.requireView());
        assertTrue(shown, shown.contains("This message is for 919999999, which is not in your account.") && shown.contains("Cancel"));

        // a push for the portfolio's other line, which leaves the account before OK: the switch fails, its error shows
        // in the gate's flipper and the app stays; back on the gate, with the line in the account again, OK opens the home screen
        ScreenFlow.tapShown(gate.requireView(), "Cancel");
        PushDelivery.message(CloudMessagingService.class, home.getString(R.string.gcm_defaultSenderId),
                backend.area(PushArea.class).send("913000000", "Bill ready", "Your bill is ready", "mcare://page/Main_Home"));
        NotificationMsisdnConflictOverlayFragment switchGate = ScreenFlow.await(home, NotificationMsisdnConflictOverlayFragment.class);
        backend.setServices("912345678");
        ScreenFlow.tapShown(switchGate.requireView(), "OK");
        LoginErrorOverlayFragment error = ScreenFlow.await(home, LoginErrorOverlayFragment.class);
        // one error at a time, each on its own white: HomeActivity's lightbox over the gate's error, then, closed by its OK,
        // the gate's error over the dashboard, with no empty line
        View box = ScreenFlow.await(home, ExclamationMarkWhiteFragment.class).requireView();
        assertTrue(ScreenFlow.covers(box, error.requireView()) && ScreenFlow.readable((TextView) ScreenFlow.shownView(box, "Something went wrong"))
                && ScreenFlow.readable((TextView) ScreenFlow.shownView(box, "Something went wrong. Please try again later.")));
        ScreenFlow.tapShown(box, "OK");
        assertTrue(!box.isShown() && ScreenFlow.covers(error.requireView(), home.findViewById(R.id.activity_home_view_flipper_dashboard))
                && ScreenFlow.readable((TextView) ScreenFlow.shownView(error.requireView(), "Something went wrong. Please try again later."))
                && ScreenFlow.shownView(error.requireView(), R.id.fragment_loading_layer_error_description_bottom) == null);
        backend.setServices("912345678", "913000000");
        ScreenFlow.tapShown(error.requireView(), R.id.fragment_loading_layer_error_continue_button);
        ScreenFlow.tapShown(switchGate.requireView(), "OK");
        assertTrue(AppStart.runUntil(() -> "913000000".equals(Session.getInstance().getFixedId()) && !switchGate.isAdded(), 10));
        assertTrue(ScreenFlow.isShownInWindow(ScreenFlow.fragment(home, MVA10DashboardFragment.class).requireView()));
    }

    @Test
    public void emptyPortfolioShowsItsScreenOnceTheOnboardingIsDone() throws Exception {
        backend.setServices();
        // a first sign-in: the login picks the onboarding when it answers before the portfolio, the gate when after
        HomeActivity home = AppStart.launchAndSignIn("demo", "demo123");
        Intent started = shadowOf(home).getNextStartedActivity();
        if (started != null) {
            ReactActivity onboarding = (ReactActivity) AppStart.follow(started);
            assertTrue(AppStart.runUntil(() -> Session.getInstance().isPortfolioEmpty(), 10));
            rootView(onboarding).getReactInstanceManager().callNativeMethod("RNOnboardingModule", "onboardingCompleted", true);
            shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        }
        EmptyPortfolioFragment gate = ScreenFlow.await(home, EmptyPortfolioFragment.class);
        String shown = ScreenFlow.texts(gate.requireView());
        assertTrue(shown, shown.contains("There are no services in your account yet."));
    }
}
