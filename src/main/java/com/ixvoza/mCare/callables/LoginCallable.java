/*
 * Runs a wrapped login request and, when it succeeds, makes a fresh session current and fills it
 * with the data needed before entering home. call() sends the login, replaces the session, cancels
 * pending home tasks, builds authentication info according to the request kind, stores the user
 * data and updates analytics. Only then does loadLoginData write language, menu, deeplink and
 * dashboard data into the new session. A loading failure is reported through the returned
 * response's status code; on success with an MSISDN, portfolio and search requests are queued for
 * home.
 */
package com.ixvoza.mCare.callables;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.AuthInfo;
import com.ixvoza.mCare.model.LoginMode;
import com.ixvoza.mCare.model.TableVersion;
import com.ixvoza.mCare.model.requests.AccessTokenRequest;
import com.ixvoza.mCare.model.requests.BaseServiceSwitcherRequest;
import com.ixvoza.mCare.model.requests.DashboardConfigurationRequest;
import com.ixvoza.mCare.model.requests.DeeplinkBlacklistRequest;
import com.ixvoza.mCare.model.requests.DeeplinkPreconditionsRequest;
import com.ixvoza.mCare.model.requests.MenuRequest;
import com.ixvoza.mCare.model.requests.PortfolioRequest;
import com.ixvoza.mCare.model.requests.RetrieveMainUserDataRequest;
import com.ixvoza.mCare.model.requests.SearchRequest;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.model.responses.DeepLinkPreConditionsResponse;
import com.ixvoza.mCare.model.responses.DeeplinkBlacklistResponse;
import com.ixvoza.mCare.model.responses.HomeZonesResponse;
import com.ixvoza.mCare.model.responses.MenuResponse;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.model.types.DbTableName;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.storage.database.DatabaseException;
import com.ixvoza.mCare.storage.database.LanguageDao;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;

import org.koin.java.KoinJavaComponent;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * call() handles AccessTokenRequest, RetrieveMainUserDataRequest and ServiceSwitcherRequest; any
 * other request kind is accepted by the constructor but answered with INT_GENERIC_ERROR after a
 * successful send.
 */
public final class LoginCallable extends SessionAwareRequest<UserAccountResponse> {

    //region Members

    private boolean autoLogin = false;
    /**
     * Never null once constructed, because the constructor rejects null.
     */
    private BaseServiceSwitcherRequest loginRequest = null;
    /**
     * Screen the follow-up requests are built with; call() swaps it for a home ScreenInfo just
     * before queuing the portfolio and search requests.
     */
    private BaseScreen context = null;
    //the status code from the request, might not be updated on initial call
    private ServiceStatus statusCode;

    //endregion

    //region Constructors

    public LoginCallable(BaseScreen context, BaseServiceSwitcherRequest loginRequest,
                         boolean logoutPrevious, boolean auto) {
        // Java requires the super call first, so the base class receives the context even when the
        // constructor then throws for a null loginRequest.
        super(context);

        this.context = context;

        //validate the loginRequest
        if (loginRequest == null) {
            throw new IllegalArgumentException("loginRequest argument must be a valid login request");
        }

        autoLogin = auto;
        this.loginRequest = loginRequest;
        // Stays _UNKNOWN until call() runs.
        this.statusCode = ServiceStatus._UNKNOWN;
    }

    /**
     * Submits the language data requests and, when an account number is present, the menu,
     * deeplink and dashboard configuration requests. Waits for the tasks to
     * finish before returning.
     */
    private ServiceStatus loadLoginData(@NonNull Session session) throws InterruptedException {

        //send language requests
        long userGroup = session.getUserGroup() != null ? session.getUserGroup().getId() : 0;

        // Both language requests get this same required version, taken from the session's
        // LANGUAGES table version; the user group falls back to 0 when the session has none.
        long currentPTVersion = session.getTableVersion(DbTableName.LANGUAGES);
        // -1 stays as the current version sent with a request when its lookup below fails.
        long currentPTLanguageVersion = -1;
        long currentENVersion = -1;

        // A database error only logs a warning; loading continues with the -1 version.
        try {
            currentPTLanguageVersion = LanguageDao.getLanguageVersion(userGroup, CountryCode.PORTUGUESE);
        } catch (DatabaseException ignored) {
            AppLogger.logWarning(AppLogger.LogCategory.DB,
                    "Error while retrieving languages data version " +
                            "[Country code: " + CountryCode.PORTUGUESE.toString() + "]");
        }

        try {
            currentENVersion = LanguageDao.getLanguageVersion(userGroup, CountryCode.ENGLISH);
        } catch (DatabaseException ignored) {
            AppLogger.logWarning(AppLogger.LogCategory.DB,
                    "Error while retrieving languages data version " +
                            "[Country code: " + CountryCode.ENGLISH.toString() + "]");
        }

        //request future tasks
        LanguageDataCallable portugueseRequest = new LanguageDataCallable(context);
        portugueseRequest.setRequiredVersion(currentPTVersion);
        portugueseRequest.setUserGroupId(userGroup);
        portugueseRequest.setCurrentVersion(currentPTLanguageVersion);
        portugueseRequest.setCountry(CountryCode.PORTUGUESE.toString());

        LanguageDataCallable englishRequest = new LanguageDataCallable(context);
        englishRequest.setRequiredVersion(currentPTVersion);
        englishRequest.setUserGroupId(userGroup);
        englishRequest.setCurrentVersion(currentENVersion);
        englishRequest.setCountry(CountryCode.ENGLISH.toString());

        //send requests
        TaskFuture<CountryInfoResponse> portugueseFuture = TaskExecutor.getDefault().submitRequest(portugueseRequest);
        TaskFuture<CountryInfoResponse> englishFuture = TaskExecutor.getDefault().submitRequest(englishRequest);

        TaskFuture<MenuResponse> menuFuture = null;
        TaskFuture<DeeplinkBlacklistResponse> deeplinkBlacklistFuture = null;
        TaskFuture<DeepLinkPreConditionsResponse> deeplinkPreconditionsFuture = null;
        TaskFuture<HomeZonesResponse> dashZoneFuture = null;

        // Without an account number, only the two language requests are sent and checked, and login can
        // succeed without menu or dashboard data.
        if(!TextUtils.isEmpty(session.getUserAccountNumber())) {
            menuFuture = TaskExecutor.getDefault().submitRequest(new MenuRequest(context));
            deeplinkBlacklistFuture =
                    TaskExecutor.getDefault().submitRequest(new DeeplinkBlacklistRequest(context));
            deeplinkPreconditionsFuture =
                    TaskExecutor.getDefault().submitRequest(new DeeplinkPreconditionsRequest(context, true));
            dashZoneFuture =
                    TaskExecutor.getDefault().submitRequest(new DashboardConfigurationRequest(context));
        }

        //wait for language tasks to finish
        boolean hasErrors = false;
        CountryInfoResponse ptData = null;
        CountryInfoResponse enData = null;

        // An ExecutionException is logged and leaves the result null, which then counts as a
        // failure; an InterruptedException is not caught here and propagates to call().
        try {
            ptData = portugueseFuture.get();
        } catch (ExecutionException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
        }

        try {
            enData = englishFuture.get();
        } catch (ExecutionException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
        }

        // Portuguese is checked first: if it failed, English is never applied and its status is
        // not reported.
        hasErrors = (ptData == null || !ptData.getStatusCodeEnum().isSuccess());

        if (!hasErrors) {

            // Portuguese data is stored before English is checked, so it stays in the session even
            // when English then fails.
            session.updateReferenceData(ptData);

            hasErrors = (enData == null || !enData.getStatusCodeEnum().isSuccess());

            if (!hasErrors) {

                session.updateReferenceData(enData);

                MenuResponse menuData = null;
                DeeplinkBlacklistResponse deeplinkBlacklistResponse = null;

                if (menuFuture != null) {
                    try {
                        menuData = menuFuture.get();
                    } catch (ExecutionException e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
                    }

                    //the menu is mandatory, if the menu fails this request fails too!
                    boolean mandatoryDataFailure = (menuData == null || !menuData.getStatusCodeEnum().isSuccess());
                    if (mandatoryDataFailure) {
                        AppLogger.logError(AppLogger.LogCategory.MCARE,
                                "Errors at /menus! Will block user from entering");
                        // Returns the menu's own failure status, or INT_GENERIC_ERROR when there
                        // was no response at all; the remaining futures are not awaited.
                        return menuData != null ? menuData.getStatusCodeEnum() : ServiceStatus.INT_GENERIC_ERROR;
                    } else {
                        session.updateMenu(menuData);
                    }
                }

                if (deeplinkBlacklistFuture != null) {
                    try {
                        deeplinkBlacklistResponse = deeplinkBlacklistFuture.get();
                    } catch (ExecutionException e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
                    }

                    // The blacklist is optional: a null or failed response is still passed to the
                    // session and does not stop login.
                    session.updateDeeplinkBlacklist(deeplinkBlacklistResponse);
                }

                if (deeplinkPreconditionsFuture != null) {
                    try {
                        DeepLinkPreConditionsResponse response =
                                deeplinkPreconditionsFuture.get();
                        // The session update happens only when the future completes; on an
                        // exception it is skipped and login continues.
                        session.updateDeeplinkPreConditions(response);
                    } catch (ExecutionException e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
                    }
                }

                HomeZonesResponse dashMainData = null;
                if (dashZoneFuture != null) {
                    try {
                        dashMainData = dashZoneFuture.get();
                    } catch (ExecutionException e) {
                        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", e);
                    }
                    // The dashboard response is handed to the session before its success is
                    // checked, so even a failed or null response reaches
                    // updateDashboardConfiguration.
                    session.updateDashboardConfiguration(dashMainData);
                    boolean mandatoryDataFailure = (dashMainData == null || !dashMainData.getStatusCodeEnum().isSuccess());
                    if (mandatoryDataFailure) {
                        AppLogger.logError(AppLogger.LogCategory.MCARE,
                                "Errors at dashboard/configuration! Will block user from entering");
                        return dashMainData != null ? dashMainData.getStatusCodeEnum() : ServiceStatus.INT_GENERIC_ERROR;
                    }

                    // Reaching this check means the status was success, so a missing cards zone
                    // always returns INT_GENERIC_ERROR.
                    if(dashMainData.getCardsZone() == null){
                        AppLogger.logError(AppLogger.LogCategory.MCARE,
                                "dashboard/configuration CardsZone is null at login time! Will block user from entering");
                        return !dashMainData.getStatusCodeEnum().isSuccess() ? dashMainData.getStatusCodeEnum() : ServiceStatus.INT_GENERIC_ERROR;
                    }
                }

            } else {

                // English failed: its status is returned, or INT_GENERIC_ERROR when there was no
                // response.
                return (enData != null) ? enData.getStatusCodeEnum() : ServiceStatus.INT_GENERIC_ERROR;
            }

        } else {

            //cancel the English task if not finished yet
            englishFuture.cancel(false);

            // Portuguese failed: its status is returned, or INT_GENERIC_ERROR when there was no
            // response.
            return (ptData != null) ? ptData.getStatusCodeEnum() : ServiceStatus.INT_GENERIC_ERROR;
        }


        // Also reached when no account number was set, in which case only the two language
        // responses were required.
        return ServiceStatus.SUCCESS;
    }

    //endregion

    //region Interface implementation

    /**
     * Sends the login request and, on success, sets up the new session and loads the login data.
     */
    @Override
    public UserAccountResponse call() {

        if (loginRequest == null) {
            throw new IllegalArgumentException("Login request cannot be null");
        }

        //send login
        UserAccountResponse userAccountResponse = loginRequest.call();
        // getStatusCode() reflects this status and, for AccessTokenRequest, the later user data
        // request, but never the loadLoginData outcome.
        statusCode = userAccountResponse.getStatusCodeEnum();

        //handle request response
        if (userAccountResponse.getStatusCodeEnum().isSuccess()) {
            AppLogger.logInfo(AppLogger.LogCategory.TASKS,
                    "Login request successful. Loading language data and other responses from cache...");

            // Read from the outgoing session before it is replaced; only the service switcher
            // branch uses it.
            List<TableVersion> tableVersions = Session.getInstance().getTablesVersions();
            // From here the new session is current even if a later step fails, since none of the
            // early returns restores the old one.
            final Session newSession = Session.createNew();
            Session.setCurrent(newSession);

            // Cancels every task in the home group except those tagged with LoginCallable.class,
            // compared by identity; cancel(true) lets running ones be interrupted.
            List<TaskFuture> allTasks = TaskGroup.ACTIVITY_HOME_GROUP.getAllTasks();
            for (TaskFuture<?> task : allTasks) {
                if (task.getTag() != LoginCallable.class) {
                    task.cancel(true);
                }
            }

            AuthInfo authInfo;

            // Token login: the access and refresh tokens from the login response are stored first,
            // then the user data request runs and its response replaces the login response
            // entirely.
            if(loginRequest instanceof AccessTokenRequest){
                authInfo = new AuthInfo(UserSession.LoginMode.SSO_LOGIN,
                        userAccountResponse.getAuthMethod(),
                        userAccountResponse.getAuthUsername(), autoLogin,true);

                //set access token && save refresh token at first, then RetrieveMainUserDataRequest
                newSession.setAccountId(userAccountResponse.getAccessToken());
                newSession.setSessionToken(userAccountResponse.getRefreshToken());

                //send RetrieveMainUserDataRequest
                userAccountResponse = (new RetrieveMainUserDataRequest(context).call());//this one replaces the original data.
                statusCode = userAccountResponse.getStatusCodeEnum();

                //check for userAccountResponse data validation
                if(!userAccountResponse.getStatusCodeEnum().isSuccess()){
                    // A failed user data request is returned as is, without storing user data or
                    // loading login data.
                    return userAccountResponse;
                }
            }
            else if (loginRequest instanceof RetrieveMainUserDataRequest) {
                authInfo = new AuthInfo(UserSession.LoginMode.SSO_LOGIN,
                        LoginMode.fromString(AppPreferences.ssoAuthMethodPref.get()),
                        AppPreferences.ssoAuthUsernamePref.get(), autoLogin,true);

                newSession.setAccountId(AppPreferences.ssoAccessTokenPref.get());
                newSession.setSessionToken(AppPreferences.ssoRefreshTokenPref.get());

                if(!userAccountResponse.getStatusCodeEnum().isSuccess()){
                    return userAccountResponse;
                }
            } else if (loginRequest instanceof ServiceSwitcherRequest) {
                authInfo = new AuthInfo(UserSession.LoginMode.SERVICE_SWITCHER,
                        LoginMode.fromString(AppPreferences.ssoAuthMethodPref.get()),
                        AppPreferences.ssoAuthUsernamePref.get(), autoLogin,false);

                newSession.setAccountId(AppPreferences.ssoAccessTokenPref.get());
                newSession.setSessionToken(AppPreferences.ssoRefreshTokenPref.get());
                // When the new session has no table versions and the outgoing session had some,
                // they are copied onto the response, which updateMainUserData then receives.
                if(ListUtils.isEmpty(newSession.getTablesVersions()) &&
                        !ListUtils.isEmpty(tableVersions)) {
                    userAccountResponse.setTablesVersions(tableVersions);
                }
            } else {
                // Unknown request kind: the successful response is turned into INT_GENERIC_ERROR
                // and returned without storing any user data.
                AppLogger.logError(AppLogger.LogCategory.UI,
                        "The request you provided is not a valid login request!");
                userAccountResponse.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.getCode());
                return userAccountResponse;
            }


            // Clears the saved biometrics PIN for every manual login except service switching;
            // auto logins keep it.
            if (!authInfo.isAutoLogin() && authInfo.getLoginMode() != UserSession.LoginMode.SERVICE_SWITCHER) {
                AppLogger.logError(AppLogger.LogCategory.MCARE,
                        "This is not an autologin, will reset biometrics activation preference");
                AppPreferences.biometricsPinPref.remove();
            }

            //the login request was successful, keep the response data!
            newSession.updateMainUserData(userAccountResponse, authInfo);
            // True unless Session.getInstance() reports SERVICE_SWITCHER as its login mode.
            newSession.setSsoSession(!Session.getInstance().getLoginMode().equals(UserSession.LoginMode.SERVICE_SWITCHER));
            //update customerId
            AnalyticsTracker analyticsTracker = KoinJavaComponent.get(AnalyticsTracker.class);
            analyticsTracker.updateCustomerId(newSession.getCustomerId2());
            //update visitor info
            analyticsTracker.updateVisitorInfo(newSession);

            AnalyticsTracker2 analyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2.class);
            analyticsTracker2.updatePersistentData(userAccountResponse);

            //now wait for all other tasks to finish
            ServiceStatus status;
            // An interrupt while waiting restores the thread's interrupt flag and is reported as
            // INT_GENERIC_ERROR.
            try {
                status = loadLoginData(newSession);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                status = ServiceStatus.INT_GENERIC_ERROR;
            }

            //update status code
            if (!status.isSuccess()) {
                userAccountResponse.setStatusCode(status.getCode());
            } else if (!TextUtils.isEmpty(userAccountResponse.getMsisdn())) {
                this.context = new ScreenInfo(HomeActivity.instanceId, "mcare:home");
                TaskExecutor.getDefault().submitRequestInGroup(
                        new PortfolioRequest(this.context), TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
                TaskExecutor.getDefault().submitRequestInGroup(
                        new SearchRequest(this.context), TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
            }
        }

        // When the login itself failed, the response is returned unchanged and the current session
        // is left as it was.
        return userAccountResponse;
    }

    //endregion

    //region Setters and getters

    /**
     * Retrieves the login request used in the {@link #call()} call.
     */
    public SessionAwareRequest getLoginRequest() {
        return loginRequest;
    }

    /**
     * Returns the request {@link ServiceStatus}
     */
    public ServiceStatus getStatusCode() {
        // Can read success while the returned response carries a loadLoginData failure, since that
        // outcome never updates this field.
        return statusCode;
    }

    /**
     * Return true/false according to login method
     */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    //endregion
}
