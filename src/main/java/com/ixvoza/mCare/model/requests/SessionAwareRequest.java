/*
 * Base class for authenticated service requests. call() hands the request to ServiceCall, then
 * reads the response status to redirect to the home screen, renew the session and retry once, or
 * report that the service is unavailable. Session renewal is shared across threads through two
 * static volatile flags and the class monitor, so one thread performs the token refresh while
 * others wait and reuse its result. Subclasses describe the endpoint with annotations and fields,
 * and may override onSerializationBegin to reject bad input. ServiceSwitcherRequest subclasses
 * skip every status check, and LogoutRequest responses are returned unchecked.
 */
package com.ixvoza.mCare.model.requests;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.TokenResponse;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.network.RequestException;
import com.ixvoza.mCare.network.ServiceCall;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.SplashScreenActivity;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.ui.helpers.TermsHelper;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Callable, so a request can run on an executor; call() casts whatever ServiceCall returns to T.
 */
public abstract class SessionAwareRequest<T extends BaseResponse> implements Callable<T> {

    /**
     * The screen given to the constructor, possibly null; it is also passed to the refresh request
     * built during renewal.
     */
    private BaseScreen mCareInterface = null;

    /**
     * Shared by all instances: sIsRenewingSession marks a renewal in progress, and sSessionRenewed
     * holds the result of the latest renewal for waiting threads to read.
     */
    private volatile static boolean sIsRenewingSession;
    private volatile static boolean sSessionRenewed;

    public SessionAwareRequest(@Nullable BaseScreen screen) {
        mCareInterface = screen;
    }

    @ServiceMethodMarker
    public BaseScreen getMCareInterface() {
        return mCareInterface;
    }

    /**
     * Does nothing by default; subclasses throw RequestException here to reject input, as
     * NbaSetResponseRequest does.
     */
    @ServiceMethodMarker
    public void onSerializationBegin() throws RequestException {
        /* this is optional and can be overriden by child classes */
    }

    /**
     * Returns true only if a token refresh succeeded, either in this thread or in the renewal it
     * waited on.
     */
    public boolean renewSession() {
        boolean renewed = false;

        // Checked outside the lock, so a thread that sees a renewal running waits for it instead
        // of starting a second one.
        if (sIsRenewingSession) {
            AppLogger.logDebug(AppLogger.LogCategory.NET, "Waiting for session renewal...");
            synchronized (SessionAwareRequest.class) {
                // The loop guards against spurious wakeups; the notifyAll in the finally block
                // below releases the waiters.
                while (sIsRenewingSession) {
                    try {
                        SessionAwareRequest.class.wait();
                    } catch (InterruptedException e) {
                        AppLogger.logWarning(AppLogger.LogCategory.NET, "Session renewal wait interrupted");
                        // An interrupted waiter reports failure without learning the renewal's
                        // result.
                        return false;
                    }
                }
                // Reads the result under the same monitor the renewing thread held while writing
                // it.
                renewed = sSessionRenewed;
            }

        } else {
            // Set before taking the lock, so threads arriving now take the waiting branch.
            sIsRenewingSession = true;
            synchronized (SessionAwareRequest.class) {
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Session renewal triggered.");
                // Reset so that a failure or exception in this attempt leaves the result false.
                sSessionRenewed = false;

                try {
                    AppPreferences.StringPref deviceIdPref = AppPreferences.ssoDeviceIdPref;
                    String deviceId = deviceIdPref.get();
                    // The device id is created once as a random UUID and stored, so later
                    // refreshes reuse the same value.
                    if (null == deviceId) {
//                      Generate new deviceId and store it in preferences
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Generating and saving new deviceId for RefreshToken");

                        UUID uuid = UUID.randomUUID();
                        deviceId = uuid.toString();
                        deviceIdPref.writeValue(deviceId);
                    }
                    AccessTokenRefreshRequest refreshRequest = new AccessTokenRefreshRequest(mCareInterface);
                    refreshRequest.setDeviceId(deviceId);

                    // The access token comes from the Session account id, with the stored
                    // preference as fallback when it is null; the refresh token below follows the
                    // same pattern.
                    String accessToken = Session.getInstance().getAccountId();
                    if (accessToken == null) {
//                      Fallback to SharedPreferences
                        accessToken = AppPreferences.ssoAccessTokenPref.get();
                        AppLogger.logDebug(AppLogger.LogCategory.NET, "Session AccessToken null. Fallback to Preferences.");
                    }
                    refreshRequest.setAccessToken(accessToken);

                    String refreshToken = Session.getInstance().getSessionToken();
                    if (refreshToken == null) {
//                      Fallback to SharedPreferences
                        refreshToken = AppPreferences.ssoRefreshTokenPref.get();
                        AppLogger.logDebug(AppLogger.LogCategory.NET, "Session RefreshToken null. Fallback to Preferences.");
                    }
                    refreshRequest.setRefreshToken(refreshToken);

                    // The refresh runs synchronously while the class lock is held, so waiters stay
                    // blocked for its whole duration.
                    TokenResponse response = refreshRequest.call();
                    // A non-success status leaves sSessionRenewed false without throwing.
                    if (response.getStatusCodeEnum().isSuccess()) {
                        sSessionRenewed = true;

//                      Update session accessToken storage
//                      Store token in Preferences if Terms of Use were Accepted
                        if (null != response.getAccessToken()) {
                            // Each returned token replaces the in-memory one and is stored in
                            // preferences only once the terms are accepted; a null token leaves
                            // the old value in place.
                            Session.getInstance().setAccountId(response.getAccessToken());
                            if (TermsHelper.isTermsAccepted()) {
                                AppPreferences.ssoAccessTokenPref.writeValue(response.getAccessToken());
                            }
                        }

//                      Update session refreshToken storage
//                      Store token in Preferences if Terms of Use were Accepted
                        if (null != response.getRefreshToken()) {
                            Session.getInstance().setSessionToken(response.getRefreshToken());
                            if (TermsHelper.isTermsAccepted()) {
                                AppPreferences.ssoRefreshTokenPref.writeValue(response.getRefreshToken());
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception, including a NullPointerException from a null response, is
                    // logged and treated as a failed renewal.
                    AppLogger.logDebugWithThrowable(AppLogger.LogCategory.NET, "Session renewal Exception.", e);

                } finally {
                    AppLogger.logDebug(AppLogger.LogCategory.NET, "Session renewal finished.");
                    // Runs on every path, so the flag is cleared and waiters are woken even after
                    // an exception. notifyAll is legal here because this thread still holds the
                    // class monitor.
                    sIsRenewingSession = false;
                    renewed = sSessionRenewed;
                    SessionAwareRequest.class.notifyAll();
                }
            }
        }

        return renewed;
    }

    @Override
    @ServiceMethodMarker
    public T call() {
        // A new ServiceCall is built for each attempt.
        ServiceCall<T> request = new ServiceCall<T>(this);
        BaseResponse baseResponse = request.call();

        // Logout responses return before any status handling, so a logout never triggers renewal
        // or navigation.
        if (this instanceof LogoutRequest) {
            return (T) baseResponse;
        }

        // Invalid or missing authentication is not retried. When the user is logged in,
        // HomeActivity is started with the sso_invalid_token extra and the call ends with a
        // RuntimeException. When not logged in, the response goes on to the later checks.
        if ((baseResponse.getStatusCodeEnum() == ServiceStatus.SRV_INVALID_TOKEN
                || baseResponse.getStatusCodeEnum() == ServiceStatus.SRV_NOT_AUTHENTICATED) && !(this instanceof ServiceSwitcherRequest)) {
            AppLogger.logDebug(AppLogger.LogCategory.NET, "Invalid token status code. Will invalidate session at Home... [Request class: " + this.getClass().getSimpleName() + "]");

            if (Session.getInstance().getSessionStatus() == UserSession.SessionStatus.LOGGED_IN) {
                Activity currentActivity = MCareApplication.getInstance().getCurrentActivity();
                Intent homeIntent = new Intent(currentActivity, HomeActivity.class);
                homeIntent.putExtra("sso_invalid_token", "sso_invalid_token");
                // When coming from the splash screen, the intent is started without the clear-top
                // flags.
                if (!(currentActivity instanceof SplashScreenActivity))
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                currentActivity.startActivity(homeIntent);

                // Terminate service call by throwing an exception
                throw new RuntimeException("User not authenticated!");

            } else {
                // When not logged in there is no navigation; the response falls through.
            }

        }

        // Expired token or invalid session: renew once and, on success, resend the same request.
        // The retried response goes through the unavailability check but not through these
        // authentication checks again. For example, if the retry is expired again, it is returned
        // as is.
        if ((baseResponse.getStatusCodeEnum() == ServiceStatus.SRV_EXPIRED_TOKEN
                || baseResponse.getStatusCodeEnum() == ServiceStatus.SRV_INVALID_SESSION) && !(this instanceof ServiceSwitcherRequest)) {
            AppLogger.logDebug(AppLogger.LogCategory.NET, "Expired token status code. Attempting to renew... [Request class: " + this.getClass().getSimpleName() + "]");

//            Renew and retry request
            if (renewSession()) {
                // Reuses this object, so the retried call sends the same parameters as the first
                // one.
                request = new ServiceCall<T>(this);
                baseResponse = request.call();

            } else {
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Renew failed on expired token. Will invalidate session at Home... [Request class: " + this.getClass().getSimpleName() + "]");

                // A failed renewal while logged in redirects home as in the invalid-token case;
                // when not logged in, the expired response is returned.
                if (Session.getInstance().getSessionStatus() == UserSession.SessionStatus.LOGGED_IN) {
//                    Terminate session and exit app
                    Activity currentActivity = MCareApplication.getInstance().getCurrentActivity();
                    Intent homeIntent = new Intent(currentActivity, HomeActivity.class);
                    homeIntent.putExtra("sso_invalid_token", "sso_invalid_token");
                    if (!(currentActivity instanceof SplashScreenActivity)) {
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    currentActivity.startActivity(homeIntent);

                    // Terminate service call by throwing an exception
                    throw new RuntimeException("Invalid SSO Token!");
                }
            }
        }

//        if service is not available
        if (baseResponse.getStatusCodeEnum() == ServiceStatus.SRV_SYSTEM_UNAVAILABLE && !(this instanceof ServiceSwitcherRequest)) {
            // Replaces the current session with a new one, even when the current activity is the
            // splash screen.
            Session.setCurrent(Session.createNew());
            Activity currentActivity = MCareApplication.getInstance().getCurrentActivity();
            // On the splash screen there is no navigation, and the unavailable response is
            // returned to the caller.
            if (!(currentActivity instanceof SplashScreenActivity)) {
                Intent serviceIntent = new Intent(currentActivity, HomeActivity.class);
                serviceIntent.putExtra("service_unavailable", "service_unavailable");
                // With the Portuguese locale, the PT message is preferred. If it is empty, the EN
                // message is used. If both are empty, no message extra is added.
                if (CountryCode.PORTUGUESE == AppPreferences.getLocale() && !StringUtils.isNullOrEmpty(baseResponse.getUnavailableMessagePT())) {
                    serviceIntent.putExtra("service_unavailable_message", baseResponse.getUnavailableMessagePT());
                } else if (!StringUtils.isNullOrEmpty(baseResponse.getUnavailableMessageEN())) {
                    serviceIntent.putExtra("service_unavailable_message", baseResponse.getUnavailableMessageEN());
                }
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                currentActivity.startActivity(serviceIntent);

                // Terminate service call by throwing an exception
                throw new RuntimeException("Services are unavailable!");
            }
        }

        // Unchecked cast; the runtime type depends on what ServiceCall produced.
        return (T) baseResponse;
    }
}
