package com.ixvoza.mCare.ui;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.fragments.EmailNotValidatedFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.fragments.UnderAgeOverlayFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertTrue;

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
    }

    @Test
    public void unvalidatedEmailStopsTheLoginAndResendsTheValidation() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.emailValidated = false;
        HomeActivity home = ScreenFlow.signIn();
        EmailNotValidatedFragment gate = ScreenFlow.await(home, EmailNotValidatedFragment.class);
        gate.requireView().findViewById(R.id.email_not_validated_primary_button).performClick();
        assertTrue(AppStart.runUntil(() -> area.validationEmailsSent == 1, 10));
    }

    @Test
    public void underAgeSubscriberIsSentBackToTheLogin() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.subscriberAge = 14;
        HomeActivity home = ScreenFlow.signIn();
        UnderAgeOverlayFragment gate = ScreenFlow.await(home, UnderAgeOverlayFragment.class);
        gate.requireView().findViewById(R.id.fragment_under_age_secondary_button).performClick();
        assertTrue(AppStart.runUntil(() -> !gate.isAdded() && ScreenFlow.fragment(home, LoginFragment.class) != null, 10));
    }
}
