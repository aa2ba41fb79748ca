package com.ixvoza.mCare.callables;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.requests.AccessTokenRequest;
import com.ixvoza.mCare.model.requests.LogoutRequest;
import com.ixvoza.mCare.model.requests.MenuRequest;
import com.ixvoza.mCare.model.responses.MenuResponse;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.helpers.TermsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Login, terms, token refresh and logout through LoginCallable and the requests, against the backend stand-in. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class LoginCallableTest {

    private static BackendServer backend;
    private final ScreenInfo screen = new ScreenInfo("login", "mcare:login");

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private UserAccountResponse login(String password) {
        AccessTokenRequest request = new AccessTokenRequest(screen);
        request.setDeviceId("device-1");
        request.setSsoSharedKey(backend.ssoLogin("demo", password));
        return new LoginCallable(screen, request, false, false).call();
    }

    @Test
    public void loginWithUserAndPasswordSetsTheSession() {
        UserAccountResponse response = login("demo123");

        assertEquals(ServiceStatus.SUCCESS, response.getStatusCodeEnum());
        Session session = Session.getInstance();
        assertEquals("912345678", session.getFixedId());
        assertTrue(backend.isValidAccessToken(session.getAccountId()));
        assertEquals(UserSession.SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertNotNull(session.getCardsZone());
        assertEquals(5, session.getMenus().size()); // the backend's menus: Home, OffersAndExtras_Home, ClubeViva_Home, NetPerform_Home, Services
        assertTrue(session.getStringOrKey("texts.mva10.dashboard.greeting").matches("Hello|Olá"));
    }

    @Test
    public void termsOfTheLoggedInUserAreDownloadedAndShownFromTheLocalCopy() throws Exception {
        login("demo123");

        assertTrue(new TermsLoadCallable(screen, TermsLoadCallable.Step.TERMS).call());
        assertTrue(new TermsHelper().getAssetUrl().startsWith("file://"));
    }

    @Test
    public void wrongPasswordGivesTheCredentialsError() {
        UserAccountResponse response = login("wrong");

        assertEquals(ServiceStatus.SRV_INVALID_USER_PASSWORD, response.getStatusCodeEnum());
        assertEquals("Wrong username or password.", response.getUiStatusMessage(Session.getInstance()));
    }

    @Test
    public void unavailableServiceTextOfAPortugueseUserIsNotTheAccessToken() {
        com.ixvoza.mCare.storage.AppPreferences.localePref.writeValue("pt");
        login("demo123");
        Session session = Session.getInstance();

        // the user data gave no unavailability message: the server error text is shown
        String message = com.ixvoza.mCare.model.responses.BaseResponse.getUiStatusMessage(session, ServiceStatus.SRV_SYSTEM_UNAVAILABLE, null);
        assertFalse(message, message.contains(session.getAccountId()));
        assertEquals(session.getStringOrResource("texts.inapp.server_error.text", com.ixvoza.mCare.R.string.texts_inapp_server_error_text), message);
    }

    @Test
    public void expiredTokenIsRenewedOnStatus34AndTheRequestRepeated() throws Exception {
        login("demo123");
        for (TaskFuture<?> task : TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getAllTasks()) {
            try {
                task.get();  // the login's portfolio and search requests, so that one renewal runs at a time
            } catch (java.util.concurrent.ExecutionException | java.util.concurrent.CancellationException ignored) {
                // a failed one is done as well
            }
        }
        String oldToken = Session.getInstance().getAccountId();
        backend.expireAccessTokens();

        MenuResponse menu = new MenuRequest(screen).call();

        assertEquals(ServiceStatus.SUCCESS, menu.getStatusCodeEnum());
        String newToken = Session.getInstance().getAccountId();
        assertNotEquals(oldToken, newToken);
        assertTrue(backend.isValidAccessToken(newToken));
    }

    @Test
    public void logoutEndsTheTokenOnTheServerAndStartsANewSession() throws Exception {
        login("demo123");
        Session loggedIn = Session.getInstance();
        String token = loggedIn.getAccountId();
        int logouts = backend.getLogoutCount();

        loggedIn.onLogoutResponse(new LogoutRequest(screen));

        for (int i = 0; i < 100 && backend.getLogoutCount() == logouts; i++) {
            Thread.sleep(50);
        }
        assertFalse(backend.isValidAccessToken(token));
        assertEquals(UserSession.SessionStatus.LOGGED_OUT, loggedIn.getSessionStatus());
        for (int i = 0; i < 100 && Session.getInstance() == loggedIn; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(loggedIn, Session.getInstance());
        assertEquals(null, Session.getInstance().getFixedId());
    }
}
