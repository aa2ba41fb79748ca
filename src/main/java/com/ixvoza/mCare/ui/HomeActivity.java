/*
 * Runs the home screen. Three view flippers host its fragments: the dashboard flipper, a primary
 * flipper for login, overlays and lightboxes, and a secondary flipper mostly used for the loading
 * layer and error pages. A TinyMachine state machine steps through the post-login flow: initial,
 * empty portfolio, onboarding, terms re-acceptance, dashboard, biometric lock and ready dashboard.
 * Listeners on the shared TaskGroup queues read each new task's class tag and attach a completion
 * listener, which updates the Session, stores sign-in data, shows errors and moves the state
 * machine. onStart and onNewIntent rebuild the screen from the session, the pending tasks and
 * intent extras, while logout and session errors cancel the task groups and wipe stored sign-in
 * data.
 */
package com.ixvoza.mCare.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lorvolix.mva.common.extensions.ActivityKt;
import com.lorvolix.mva10.framework.tray.TrayAction;
import com.lorvolix.mva10.framework.tray.TrayViewModel;
import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.ModelRegistry;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.ShowPageRemoteCommand;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.callables.LanguageDataCallable;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.events.NetworkChangeEvent;
import com.ixvoza.mCare.events.SessionUpdateEvent;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.extensions.DialogExtensionsKt;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.mbe.MbeMessagingHandler;
import com.ixvoza.mCare.model.DisplayProfile;
import com.ixvoza.mCare.model.LoginMode;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.model.PathVersion;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.WifiNetwork;
import com.ixvoza.mCare.model.requests.FixedServiceRequest;
import com.ixvoza.mCare.model.requests.LogoutRequest;
import com.ixvoza.mCare.model.requests.PortfolioRequest;
import com.ixvoza.mCare.model.requests.ReferenceDataRequest;
import com.ixvoza.mCare.model.requests.SearchRequest;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.requests.WifiConfigUpdateRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.model.responses.FavouritesPagesResponse;
import com.ixvoza.mCare.model.responses.FixedServicesResponse;
import com.ixvoza.mCare.model.responses.ItemsResponse;
import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.providers.sso.SharedKeyProvider;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.storage.KeyValueStore;
import com.ixvoza.mCare.storage.cache.ResponseCache;
import com.ixvoza.mCare.storage.database.DatabaseException;
import com.ixvoza.mCare.storage.database.SearchResultDao;
import com.ixvoza.mCare.storage.database.TopResultDao;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.custom.ExpandableNotificationView;
import com.ixvoza.mCare.ui.custom.InternalNotificationView;
import com.ixvoza.mCare.ui.custom.NotificationsNudgeLayout;
import com.ixvoza.mCare.ui.custom.PullToRefreshScrollView;
import com.ixvoza.mCare.ui.custom.VodafoneRhombusStaticLogoView;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.delegate.FormDelegate;
import com.ixvoza.mCare.ui.delegate.NotificationDelegate;
import com.ixvoza.mCare.ui.delegate.RetryDelegate;
import com.ixvoza.mCare.ui.delegate.SubmitDelegate;
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;
import com.ixvoza.mCare.ui.fragments.AbstractPopupFragment;
import com.ixvoza.mCare.ui.fragments.BiometricUnlockFragment;
import com.ixvoza.mCare.ui.fragments.EmailNotValidatedFragment;
import com.ixvoza.mCare.ui.fragments.EmptyPortfolioFragment;
import com.ixvoza.mCare.ui.fragments.LightboxFragment;
import com.ixvoza.mCare.ui.fragments.LoadingLayerFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.fragments.MVA10DashboardFragment;
import com.ixvoza.mCare.ui.fragments.NotificationMsisdnConflictOverlayFragment;
import com.ixvoza.mCare.ui.fragments.OperationEndLightboxFragment;
import com.ixvoza.mCare.ui.fragments.UnderAgeOverlayFragment;
import com.ixvoza.mCare.ui.helpers.PermissionGroup;
import com.ixvoza.mCare.ui.helpers.PermissionUtils;
import com.ixvoza.mCare.ui.helpers.TermsHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.ui.models.DashboardNotificationsViewModel;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.ui.models.LinkStateHolder;
import com.ixvoza.mCare.ui.models.LinkWithExtras;
import com.ixvoza.mCare.ui.models.NotificationViewModel;
import com.ixvoza.mCare.ui.splash.SplashParametersBuilder;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MainThreadUtils;
import com.ixvoza.mCare.utils.MathUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.PendingFlag;
import com.ixvoza.mCare.utils.StoreLauncher;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.WifiNetworkUtils;
import com.ixvoza.mCare.utils.arch.ConsumableValue;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.halfbit.tinymachine.StateHandler;
import de.halfbit.tinymachine.TinyMachine;
import kotlin.Lazy;
import me.leolin.shortcutbadger.ShortcutBadger;
import org.koin.android.compat.ViewModelCompat;
import org.koin.java.KoinJavaComponent;

/**
 * The delegate callbacks are overridden below. onPrimaryClick shows the loading layer and
 * onSecondaryClick hides it, and many paths in this class call them directly for that purpose
 * instead of waiting for a click.
 */
public class HomeActivity extends ActivityBase implements RetryDelegate, NotificationDelegate, FormDelegate, ClickDelegate, SubmitDelegate {
    /**
     * Static, so every instance in the process returns the same id from getScreenId.
     */
    public static final String instanceId = MathUtils.generateRandomId();
    /**
     * Static, so it outlives any one instance. The first onStart that skips its body sets it.
     * After that, later instances and recreations no longer launch the splash screen in onCreate
     * and run the full onStart body.
     */
    protected static boolean splashShown = false;
    protected PullToRefreshScrollView scrollView;
    protected NotificationsNudgeLayout nudgeLayout;
    protected LinearLayout parallaxContent;
    protected ViewFlipper dashboardFlipper;
    protected ViewFlipper primaryFlipper;
    protected ViewFlipper secondaryFlipper;
    protected ExpandableNotificationView qualtricsNotificationView;
    protected InternalNotificationView internalNotificationView;
    /**
     * False when onCreate launched the splash screen. In that case onDestroy leaves the three task
     * groups running instead of cancelling them.
     */
    protected boolean executorsOwned = true;
    /**
     * Track-state and page-name pairs that getScreenName turns into the page name. That name is
     * used for analytics screen events, the update dialog and the expandable notification view's
     * tag.
     */
    protected List<Pair<OmnitureEntry.OmnitureKey, String>> pageTrackingParams = new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
        {
            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "home"));
            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:home"));
        }
    };
    private TinyMachine stateMachine;
    private DashboardViewModel dashboardViewModel;
    private DashboardNotificationsViewModel dashboardNotificationsViewModel;
    private NotificationViewModel notificationViewModel;
    /**
     * Captured in onCreate. If the stored locale later differs, for example "en" at creation and
     * "es" at a later onStart, onStart recreates the activity.
     */
    private String localeAtStart;
    /**
     * Guards the invalid-token dialog in showSessionError, so a burst of session errors shows one
     * dialog. It is cleared again when that dialog's button is pressed.
     */
    private boolean sessionErrorShown = false;
    /**
     * Set by the login listener when the server recommends an update. onDashboardReady reads it to
     * offer the optional update dialog. No code shown here clears it.
     */
    private Boolean recommendedUpdate = false;
    private Lazy<NetPerformController> netPerformController = KoinJavaComponent.inject(NetPerformController.class);
    /**
     * Routes each task added to the home group to a completion listener, chosen by its tag. The
     * tag is expected to be a Class object. Synchronized on the listener itself, so concurrent
     * additions attach their listeners one at a time.
     */
    private TaskGroup.OnTaskAddedListener primaryGroupAddedListener = new TaskGroup.OnTaskAddedListener() {
        @Override
        public void onTaskAdded(TaskGroup taskGroup, TaskFuture taskFuture) {
            // A null tag or a tag that is not a Class object skips routing, so that task gets no
            // listener from here.
            if (taskFuture.getTag() != null && taskFuture.getTag() instanceof Class) {
                synchronized (HomeActivity.this.primaryGroupAddedListener) {
                    Class taskClass = (Class) taskFuture.getTag();
                    // The login listener is attached only while no reference-data task is queued.
                    // Otherwise referenceDataListener ends in promptLogin, which finds the pending
                    // login task and attaches loginCompletedListener then. This way the login
                    // result is always handled after reference data is in the session.
                    if (taskClass.equals(LoginCallable.class)) {
                        if (TaskGroup.ACTIVITY_HOME_GROUP.findTask(ReferenceDataRequest.class) == null) {
                            AppLogger.logInfo(AppLogger.LogCategory.UI, "Attaching mOnLoginResponse to LoginAndInitiateLoadingCall");
                            taskFuture.setOnCompletedListener(loginCompletedListener);
                        } else {
                            AppLogger.logWarning(AppLogger.LogCategory.UI, "Cannot attach mOnLoginResponse to LoginAndInitiateLoadingCall, a CustomReferenceDataRequest is still present");
                        }
                    } else if (taskClass.equals(LanguageDataCallable.class)) {
                        taskFuture.setOnCompletedListener(countryInfoListener);
                    } else if (taskClass.equals(ReferenceDataRequest.class)) {
                        taskFuture.setOnCompletedListener(referenceDataListener);
                    } else {
                        AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown task found [Class name: " + taskClass.getSimpleName() + "]");
                    }
                }
            }
        }
    };
    /**
     * Routes tasks added to the secondary group by their class tag. Unlike the primary listener it
     * casts the tag without a check. Classes not listed here get no completion listener.
     */
    private TaskGroup.OnTaskAddedListener secondaryGroupAddedListener = new TaskGroup.OnTaskAddedListener() {
        @Override
        public void onTaskAdded(TaskGroup taskGroup, TaskFuture taskFuture) {
            Class taskClass = (Class) taskFuture.getTag();
            if (taskClass.equals(PortfolioRequest.class)) {
                // The portfolio tray item shows a loading state until portfolioListener sets it to
                // NAVIGATE on success or ERROR on failure.
                ViewModelProviders.of(HomeActivity.this).get(TrayViewModel.class).setItemState("tr_portfolio", TrayAction.LOADING);
                taskFuture.setOnCompletedListener(portfolioListener);
            } else if (taskClass.equals(FixedServiceRequest.class)) {
                taskFuture.setOnCompletedListener(fixedServicesListener);
            } else if (taskClass.equals(SearchRequest.class)) {
                taskFuture.setOnCompletedListener(favouritesListener);
            } else if (taskClass.equals(WifiConfigUpdateRequest.class)) {
                taskFuture.setOnCompletedListener(wifiSettingsListener);
            }
        }
    };
    /**
     * Logs the page action once no task is left in the group while logged in.
     */
    private TaskGroup.OnTaskConsumedListener groupConsumedListener = new TaskGroup.OnTaskConsumedListener() {
        @Override
        public void onTaskConsumed(TaskGroup taskGroup, TaskFuture taskFuture) {
            if (taskGroup.countTasks() == 0 && Session.getInstance().getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {
                analyticsLogger.trackScreenEvent(getScreenName(), "all modules loaded");
            }
        }
    };
    /**
     * Handles the login result. Any non-success status first hides the loading layer, then the
     * switch picks the follow-up. A successful login stores sign-in data and moves the state
     * machine. Error statuses show an overlay, the update dialog or an error page with matching
     * analytics.
     */
    private TaskFuture.OnCompletedListener<UserAccountResponse> loginCompletedListener = new TaskFuture.OnCompletedListener<UserAccountResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<UserAccountResponse> future, final UserAccountResponse response) {
            final LoginCallable loginTask = (LoginCallable) future.getCallable();
            if (!response.getStatusCodeEnum().isSuccess()) {
                onSecondaryClick();
            }
            Bundle args = new Bundle();
            final Session session = Session.getInstance();
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "LoginAndInitiateLoadingCall response status code is: " + response.getStatusCodeEnum().name());
            switch (response.getStatusCodeEnum()) {
                case SRV_RECOMMENTED_UPDATE:
                    recommendedUpdate = true;
                    // falls through: a recommended update is still a successful login
                case SUCCESS:
                    // The two click events are sent only for direct logins. A service switcher
                    // request sends neither, whatever the sign-in mode.
                    if (LoginMode.LOGIN_MODE_OTP == session.getAuthMethod() && !(loginTask.getLoginRequest() instanceof ServiceSwitcherRequest)) {
                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContext(TealiumTrackName.EVENT_LOGIN_WITH_TOKEN_LOGIN.getValue(), null));
                    }
                    if (LoginMode.LOGIN_MODE_PASSWORD == session.getAuthMethod() && !(loginTask.getLoginRequest() instanceof ServiceSwitcherRequest)) {
                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContext(TealiumTrackName.EVENT_LOG_IN.getValue(), null));
                    }
                    analyticsLogger.trackScreenEvent(getScreenName(), "all modules start");

                    final DisplayProfile profile = session.getUserGroup();
                    // Posted to run after the current message. It applies the user's wallpaper for
                    // the profile, then hides the loading layer unless PendingFlag.isPending
                    // reports pending work.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            WallpaperHelper.setUserWallpaper(HomeActivity.this, scrollView, profile, session.getHomeBackgroundIcon(), false, true);
                            if (!PendingFlag.isPending()) {
                                onSecondaryClick();
                            }
                        }
                    });

                    // Sign-in data is written only once terms are accepted. The onboarding and
                    // re-accept DONE handlers write the same four values when terms are accepted
                    // later in the flow.
                    if (TermsHelper.isTermsAccepted()) {
                        AppPreferences.ssoAccessTokenPref.writeValue(session.getRefreshToken());
                        AppPreferences.ssoRefreshTokenPref.writeValue(session.getSessionToken());
                        AppPreferences.ssoAuthMethodPref.writeValue(session.getAuthMethod().getMethodName());
                        AppPreferences.ssoAuthUsernamePref.writeValue(session.getAuthUsername());
                    }

                    // A service switcher login goes to state 2, which keeps the dashboard content
                    // and rebuilds it through state 8. A direct login goes to state 1, which
                    // clears the primary flipper and runs primaryLoginNextState.
                    if (loginTask.getLoginRequest() instanceof ServiceSwitcherRequest) {
                        analyticsTracker.updatePersistentData(response);
                        stateMachine.transitionTo(2);
                    } else {
                        stateMachine.transitionTo(1);
                    }
                    break;
                case SRV_EMAIL_NOT_VALIDATED:
                    onSecondaryClick();
                    attachFragment(primaryFlipper, new EmailNotValidatedFragment(), args, R.anim.fade_in, R.anim.fade_out, true);
                    break;
                case SRV_UNDER_AGE:
                    onSecondaryClick();
                    ViewFlipper flipper;
                    // A service switcher login shows the under-age overlay on the secondary
                    // flipper, above the current screen. A direct login first clears the primary
                    // flipper and passes ARG_GO_TO_LOGIN to the overlay.
                    if (loginTask.getLoginRequest() instanceof ServiceSwitcherRequest) {
                        flipper = secondaryFlipper;
                        args.putString("ARG_OMNITURE_TRACK_STATE", "service switcher - under age - error");
                    } else {
                        resetFlipper(primaryFlipper, R.anim.fade_out);
                        args.putBoolean("ARG_GO_TO_LOGIN", true);
                        args.putString("ARG_OMNITURE_TRACK_STATE", "login - under age - error");
                        flipper = primaryFlipper;
                    }
                    attachFragment(flipper, new UnderAgeOverlayFragment(), args, R.anim.fade_in, R.anim.fade_out, false);

                    break;
                case SRV_MANDATORY_UPDATE:
                    // Mandatory update: the dialog cannot be dismissed, and its only button
                    // finishes the activity. No state transition happens for this status.
                    showUpdateDialog(true, response.getApplicationStoreURI());
                    break;
                default:
                    onSecondaryClick();
                    // && binds tighter than ||. Session data is wiped when the user is not logged
                    // in, or for a service switcher request whose task status is success. The wipe
                    // also needs connectivity; offline, only the dashboard flipper is reset.
                    if (session.getLoginStatus() != UserSession.SessionStatus.LOGGED_IN
                            || loginTask.getLoginRequest() instanceof ServiceSwitcherRequest && loginTask.getStatusCode().isSuccess()) {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Session status is: " + session.getLoginStatus().name());
                        if (NetworkUtils.isConnected()) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Network is connected, removing session data");
                            ContentResolver contentResolver = getContentResolver();
                            // The stored shared key is deleted through a ContentProviderClient,
                            // which the finally block releases even when the delete throws.
                            final Uri uri = Uri.parse(SharedKeyProvider.getContentUri());
                            ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
                            try {
                                client.delete(uri, null, null);
                            } catch (RemoteException e) {
                                AppLogger.logError(AppLogger.LogCategory.PROVIDER, "Failed to remove shared key, exception: " + e);
                            } finally {
                                client.release();
                            }
                            AppPreferences.ssoRefreshTokenPref.remove();
                            AppPreferences.ssoAccessTokenPref.remove();
                            AppPreferences.ssoAuthUsernamePref.remove();
                            AppPreferences.ssoAuthMethodPref.remove();
                            analyticsTracker.clearUserPersistentData();
                            LogoutRequest req = new LogoutRequest(null);
                            Session.getInstance().onLogoutResponse(req);

                            session.clearUserData();
                            analyticsLogger.clearVisitorInfo();
                            analyticsLogger.updateCustomerId(null);
                        }
                        showDashboardFlipper(true, true);
                    }
                    Bundle bundle = null;
                    String eventLabel = null;
                    String eventButton = null;
                    // Single-entry tracking list that names the login error page in analytics.
                    List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureValues = new ArrayList<>(1);
                    omnitureValues.add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "login - 3g disabled - failed"));
                    // Chooses the flipper for the error page. A service switcher request with a
                    // successful task status uses primary, any other service switcher request uses
                    // secondary, and direct logins use primary.
                    flipper = loginTask.getLoginRequest() instanceof ServiceSwitcherRequest && loginTask.getStatusCode().isSuccess() ? HomeActivity.this.primaryFlipper : loginTask.getLoginRequest() instanceof ServiceSwitcherRequest ? HomeActivity.this.secondaryFlipper : HomeActivity.this.primaryFlipper;
                    OperationEndLightboxFragment.LightboxAction action = OperationEndLightboxFragment.LightboxAction.PREVIOUS_FRAGMENT;
                    String errorTitle;
                    String errorMessage;
                    // Online, the message comes from the response's own status. Offline, it is
                    // replaced by the no-connection text, since the server message does not
                    // describe the problem.
                    if (NetworkUtils.isConnected()) {
                        errorTitle = getTranslatedStringWithIndex("texts.screen.loading.default.title", R.string.texts_screen_loading_default_title);
                        errorMessage = response.getUiStatusMessage(session);
                    } else {
                        errorTitle = getTranslatedStringWithIndex("texts.screen.loading.default.title", R.string.texts_screen_loading_default_title);
                        errorMessage = getTranslatedStringWithIndex("texts.inapp.no.connection", R.string.texts_inapp_no_connection);
                    }
                    // The error page's button opens the login fragment unless a LoginFragment is
                    // already on the primary flipper or the request is a failed service switcher
                    // login. In those cases it returns to the previous fragment instead.
                    if ((!(loginTask.getLoginRequest() instanceof ServiceSwitcherRequest) || loginTask.getStatusCode().isSuccess()) && !hasFragmentOfClass(HomeActivity.this.primaryFlipper, LoginFragment.class)) {
                        action = OperationEndLightboxFragment.LightboxAction.OPEN_LOGIN_FRAGMENT;
                    }

                    // Click analytics only for manual direct logins. Example: password mode,
                    // SRV_INVALID_USER_PASSWORD and status message "drt_gig_005" give the
                    // wrong-user view with the inexistent-user button, and any other message gives
                    // the inexistent-user view. In OTP mode that status leaves eventLabel null, so
                    // no bundle is passed to the error page.
                    if (!(loginTask.getLoginRequest() instanceof ServiceSwitcherRequest) && !loginTask.isAutoLogin()) {
                        String eventAction = LoginMode.LOGIN_MODE_OTP == session.getAuthMethod() ? TealiumTrackName.EVENT_LOGIN_WITH_TOKEN_LOGIN.getValue() : TealiumTrackName.EVENT_LOG_IN.getValue();
                        switch (response.getStatusCodeEnum()) {
                            case SRV_INVALID_USER_PASSWORD:
                                if (LoginMode.LOGIN_MODE_PASSWORD == session.getAuthMethod()) {
                                    String statusMessage = response.getStatusMessage();
                                    if ("drt_gig_005".equalsIgnoreCase(statusMessage)) {
                                        eventLabel = TealiumTrackName.PAGE_VIEW_WRONG_USER.getValue();
                                        eventButton = TealiumTrackName.EVENT_INEXISTENT_USER_BUTTON.getValue();
                                    } else {
                                        eventLabel = TealiumTrackName.PAGE_VIEW_INEXISTENT_USER.getValue();
                                        eventButton = TealiumTrackName.EVENT_INVALID_USER_OR_PASSWORD_BUTTON.getValue();
                                    }
                                }
                                break;
                            case SRV_SYSTEM_UNAVAILABLE:
                            case SRV_WEBSERVICE_EXCEPTION:
                            case SRV_GENERIC_ERROR:
                                eventLabel = TealiumTrackName.PAGE_VIEW_OTP_ERROR_ACCESSING_SERVICE.getValue();
                                eventButton = TealiumTrackName.EVENT_OTP_ERROR_ACCESSING_SERVICE_BUTTON.getValue();
                                break;
                            default:
                                eventLabel = TealiumTrackName.PAGE_VIEW_OTP_ERROR_ACCESSING_SERVICE.getValue();
                                eventButton = TealiumTrackName.EVENT_OTP_ERROR_ACCESSING_SERVICE_BUTTON.getValue();
                                break;
                        }
                        analyticsTracker.trackClickOnly(analyticsTracker.createClickContext(eventAction, null));
                        if (eventLabel != null) {
                            bundle = new Bundle(2);
                            bundle.putString("TealiumUDL.extra.view", eventLabel);
                            bundle.putString("TealiumUDL.extra.events", eventButton);
                        }
                    }
                    UiMessageHelper.showErrorPageWithBundle(HomeActivity.this, flipper, errorTitle, errorMessage, null, action, null, null, analyticsEvents.getPageName(omnitureValues), bundle);
                    break;
            }
        }
    };
    /**
     * Updates the session with the received country info.
     */
    private TaskFuture.OnCompletedListener<CountryInfoResponse> countryInfoListener = new TaskFuture.OnCompletedListener<CountryInfoResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<CountryInfoResponse> future, CountryInfoResponse countryInfoResponse) {
            // Failed responses and an unknown country code are ignored, so the session keeps its
            // earlier reference data.
            if (countryInfoResponse.getStatusCodeEnum().isSuccess() && (countryInfoResponse.getCountryCodeEnum() != CountryCode._UNKNOWN)) {
                final Session session = Session.getInstance();
                session.updateReferenceData(countryInfoResponse);
            }
        }
    };
    /**
     * On a failed response, the cached ItemsResponse replaces the result if one is stored, so a
     * cached success still updates the session. Whatever the outcome, the listener ends in
     * promptLogin, which continues the sign-in flow.
     */
    private TaskFuture.OnCompletedListener<ItemsResponse> referenceDataListener = new TaskFuture.OnCompletedListener<ItemsResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<ItemsResponse> future, ItemsResponse callResult) {
            if (!callResult.getStatusCodeEnum().isSuccess()) {
                AppLogger.logWarning(AppLogger.LogCategory.UI, "Error while loading custom reference data from server. Checking cached data...");
                try {
                    ItemsResponse items = KoinJavaComponent.<ResponseCache>get(ResponseCache.class).loadResponse(ItemsResponse.class);
                    if (items != null) {
                        callResult = items;
                    }
                } catch (IOException e) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error while loading cached custom reference data from server.", e);
                }
            }
            if (callResult.getStatusCodeEnum().isSuccess()) {
                Session.updateCustomReferenceData(callResult);
                // new Handler() binds to the looper of the thread running this listener. The
                // posted runnable runs after the current message: it reads a JSON config value and
                // initializes the analytics tracker with its path and version.
                synchronized (Session.class) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Session session = Session.getInstance();
                            final String pathVersionStr = session.getConfigValue("TEALIUM_DYNAMIC_UDL");
                            if (StringUtils.isEmpty(pathVersionStr)) {
                                AppLogger.logWarning(AppLogger.LogCategory.UI, "Error while loading TEALIUM_DYNAMIC_UDL reference data from server.");
                            } else {
                                try {
                                    // The JSON maps to PathVersion. A parse error is only logged,
                                    // so the tracker is not initialized by this call.
                                    PathVersion pathVersion = JsonMapper.getInstance().fromJson(pathVersionStr, PathVersion.class);
                                    analyticsTracker.initialize(pathVersion.getPath(), pathVersion.getVersion(), getApplication());
                                } catch (IOException e) {
                                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Error while parsing TEALIUM_DYNAMIC_UDL reference data from json.", e);
                                }
                            }
                        }
                    });
                }

            }
            promptLogin();

        }
    };
    /**
     * Stores favourites and pages in two separate try blocks, so a database error in one does not
     * skip the other. Search is enabled when either list has entries; for example, no favourites
     * and three pages still enables it.
     */
    private TaskFuture.OnCompletedListener<FavouritesPagesResponse> favouritesListener = new TaskFuture.OnCompletedListener<FavouritesPagesResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<FavouritesPagesResponse> taskFuture, FavouritesPagesResponse searchationSearch) {
            try {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Setting TopResults/Favourites on DB");
                TopResultDao.saveTopResults(searchationSearch.getFavourites());
            } catch (DatabaseException exception) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error Setting TopResults/Favourites on DB", exception);
            }

            try {
                AppLogger.logError(AppLogger.LogCategory.MCARE, "Setting Results/Pages on DB");
                SearchResultDao.saveSearchResults(searchationSearch.getPages());
            } catch (DatabaseException exception) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error Setting Results/Pages on DB", exception);
            }
            if (dashboardViewModel != null) {
                dashboardViewModel.setSearchEnabled(!ListUtils.isEmpty(searchationSearch.getFavourites()) || !ListUtils.isEmpty(searchationSearch.getPages()));
            }
        }
    };
    /**
     * Saves the portfolio in the session.
     */
    private TaskFuture.OnCompletedListener<PortfolioResponse> portfolioListener = new TaskFuture.OnCompletedListener<PortfolioResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<PortfolioResponse> taskFuture, PortfolioResponse portfolioResponse) {
            final Session session = Session.getInstance();
            if (portfolioResponse.getStatusCodeEnum().isSuccess()) {
                session.updatePortfolio(portfolioResponse);
                ViewModelProviders.of(HomeActivity.this).get(TrayViewModel.class).setItemState("tr_portfolio", TrayAction.NAVIGATE);
                analyticsLogger.updateVisitorInfo(session);
                analyticsTracker.updatePersistentDataAndTrack(portfolioResponse, TealiumTrackName.EVENT_GET_PORTFOLIO.getValue());
                // Fixed services are requested only after a successful portfolio. The new task
                // joins the secondary group, where secondaryGroupAddedListener attaches
                // fixedServicesListener.
                TaskExecutor.getDefault().submitRequestInGroup(new FixedServiceRequest(HomeActivity.this), TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP);
            } else {
                ViewModelProviders.of(HomeActivity.this).get(TrayViewModel.class).setItemState("tr_portfolio", TrayAction.ERROR);
            }
            // Posted on both success and failure, so subscribers re-read the session either way.
            EventBus.post(new SessionUpdateEvent(session));
        }
    };
    /**
     * A failed response is only logged, and the session's fixed services stay as they were.
     */
    private TaskFuture.OnCompletedListener<FixedServicesResponse> fixedServicesListener = new TaskFuture.OnCompletedListener<FixedServicesResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<FixedServicesResponse> taskFuture, FixedServicesResponse fixedServicesResponse) {
            final Session session = Session.getInstance();
            if (fixedServicesResponse.getStatusCodeEnum().isSuccess()) {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "FixedServiceRequest Success");
                session.updateFixedServices(fixedServicesResponse);
            } else {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "FixedServiceRequest Error");
            }
        }
    };
    /**
     * Applies a finished Wi-Fi edit. The local network list and the KeyValueStore password
     * entries, keyed by service id, SSID, guest flag and frequency, are updated to match the
     * request. A NetworkChangeEvent and a banner then report the result. The banner goes to
     * whichever activity is current, and only if it implements NotificationDelegate.
     */
    private TaskFuture.OnCompletedListener<BaseResponse> wifiSettingsListener = new TaskFuture.OnCompletedListener<BaseResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<BaseResponse> taskFuture, BaseResponse baseResponse) {
            Activity activity = MCareApplication.getInstance().getCurrentActivity();
            final Session session = Session.getInstance();
            if (baseResponse.getStatusCodeEnum().isSuccess()) {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "WifiSettingsEditResponse Success");
                WifiConfigUpdateRequest request = (WifiConfigUpdateRequest) taskFuture.getCallable();
                KeyValueStore keyValueStore = new KeyValueStore();
                WifiNetwork oldNetwork = new WifiNetwork();
                oldNetwork.setGuest(request.getGuest());
                oldNetwork.setFrequency(request.getFrequency());
                // Password given and no SSID: the password is stored under the fallback SSID.
                // Password and SSID given: the fallback entry is removed and the password is
                // stored under the new SSID.
                if (!StringUtils.isEmpty(request.getPassword())) {
                    oldNetwork.setPassword(request.getPassword());
                    if (StringUtils.isEmpty(request.getSsid())) {
                        WifiNetworkUtils.updateWifiNetworks(request.getGuest(), request.getFrequency().toString(), request.getFallbackSSID(), request.getPassword());

                        keyValueStore.putValue(request.getServiceId(), request.getFallbackSSID(), request.getGuest().toString(), request.getFrequency().toString(), request.getPassword());
                        oldNetwork.setSsid(request.getFallbackSSID());
                    } else {
                        WifiNetworkUtils.updateWifiNetworks(request.getGuest(), request.getFrequency().toString(), request.getSsid(), request.getPassword());

                        keyValueStore.removeValue(request.getServiceId(), request.getFallbackSSID(), request.getGuest().toString(), request.getFrequency().toString());
                        keyValueStore.putValue(request.getServiceId(), request.getSsid(), request.getGuest().toString(), request.getFrequency().toString(), request.getPassword());
                        oldNetwork.setSsid(request.getSsid());
                    }
                } else {
                    // No new password: the stored one moves from the fallback SSID to the new SSID
                    WifiNetworkUtils.updateWifiNetworks(request.getGuest(), request.getFrequency().toString(), request.getSsid(), null);

                    // Whatever getValue returns for the fallback SSID, even an empty value, is
                    // written under the new SSID. The fallback entry is removed only when that
                    // value is non-empty.
                    String oldpassword = keyValueStore.getValue(request.getServiceId(), request.getFallbackSSID(), request.getGuest().toString(), request.getFrequency().toString());
                    if (!StringUtils.isEmpty(oldpassword)) {
                        keyValueStore.removeValue(request.getServiceId(), request.getFallbackSSID(), request.getGuest().toString(), request.getFrequency().toString());
                    }
                    keyValueStore.putValue(request.getServiceId(), request.getSsid(), request.getGuest().toString(), request.getFrequency().toString(), oldpassword);
                    oldNetwork.setSsid(request.getSsid());
                }
                // The edit-in-progress flag is cleared on success and on failure. On failure the session's
                // current Wi-Fi settings are posted, so listeners go back to the stored values.
                session.setWifiEditInProgress(false);
                EventBus.post(new NetworkChangeEvent(oldNetwork, false));

                if (activity instanceof NotificationDelegate) {
                    String title = getTranslatedString("texts.mva10.wifisettings.editnetwork.success.banner.message");
                    ((NotificationDelegate) activity).showNotification(title, InternalNotificationView.NotificationType.WIFI_SETTINGS, InternalNotificationView.NotificationStatus.SUCCESS);
                }
            } else {
                session.setWifiEditInProgress(false);
                EventBus.post(new NetworkChangeEvent(session.getCurrentWifiNetwork(), false));
                if (activity instanceof NotificationDelegate) {
                    AppLogger.logInfo(AppLogger.LogCategory.MCARE, "WifiSettingsEditResponse Error");
                    String errorMsg = BaseResponse.getUiStatusMessage(session, baseResponse.getStatusCodeEnum(), baseResponse.getStatusMessage());
                    ((NotificationDelegate) activity).showNotification(errorMsg, InternalNotificationView.NotificationType.WIFI_SETTINGS, InternalNotificationView.NotificationStatus.ERROR);
                }
            }
        }
    };

    /**
     * Acts only on Android 13 and later, where notifications need a runtime permission, and only
     * while it is not granted. The dialog cannot be cancelled, and its positive button opens this
     * app's notification settings in a new task.
     */
    private void showNotificationPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.isGranted(this, PermissionGroup.RECEIVE_NOTIFICATIONS)) {
            Session session = Session.getInstance();
            new MCareDialog.MCareDialogBuilder(this)
                    .setCancelable(false)
                    .setTitle(StringUtils.getText("texts.mva10.permission.notifications.title"))
                    .setMessage(StringUtils.getText("texts.mva10.permission.notifications.message"))
                    .setPositiveButton(session.getStringOrResource("texts.mva10.permission.notifications.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplication().getPackageName());
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(session.getStringOrResource("texts.mva10.permission.notifications.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    // Up to the full dashboard (8) the biometrics lock (10) comes next, afterwards the ready dashboard (11).
    private void advanceDashboardState() {
        if (stateMachine.getCurrentState() <= 8) {
            stateMachine.transitionTo(10);
        } else {
            stateMachine.transitionTo(11);
        }
    }


    /**
     * Hands the pending deep link to DeepLinkManager, which navigates inside the primary flipper.
     */
    private void processInternalDeepLink() {
        DeepLinkManager.processDeepLink(HomeActivity.this, primaryFlipper);
    }

    /**
     * isInstance also matches subclasses of the given class. An empty flipper returns false.
     */
    private boolean hasFragmentOfClass(ViewFlipper viewFlipper, Class fragmentClass) {
        List<Fragment> fragmentList = getFragments(viewFlipper);
        if (!ListUtils.isEmpty(fragmentList)) {
            for (Fragment aFragmentList : fragmentList) {
                if (fragmentClass.isInstance(aFragmentList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the activity. It starts with a common teardown: both notification views and
     * the nudges go, loading is hidden, and the three task groups are cancelled. Then, by reason:
     * an invalid token or missing authentication opens one non-cancellable dialog; system
     * unavailable shows an error page; anything else, such as SRV_INVALID_USER_PASSWORD from the
     * "login" extra, is only logged after the teardown.
     */
    private synchronized void showSessionError(@NonNull ServiceStatus reason, @Nullable String optionalMessage) {
        setEnabled(true);
        setSecondaryEnabled(true);
        setBusy(true);
        onSecondaryClick();
        TaskGroup.ACTIVITY_HOME_GROUP.cancelTasks(true);
        TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.cancelTasks(true);
        TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);
        switch (reason) {
            case SRV_INVALID_TOKEN:
            case SRV_NOT_AUTHENTICATED:
                if (!sessionErrorShown) {  // only one session alert at a time
                    sessionErrorShown = true;
                    showDashboardFlipper(true, true);
                    resetFlipper(secondaryFlipper, 0);
                    resetFlipper(primaryFlipper, 0);
                    DialogExtensionsKt.showDialogSafely(new MCareDialog.MCareDialogBuilder(this)
                            .setMessage(getTranslatedStringWithIndex("texts.mva10.sso.token.invalid", R.string.texts_mva10_sso_token_invalid))
                            .setCancelable(false)
                            .setPositiveButton(getTranslatedString("texts.inapp.ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    analyticsTracker.clearUserPersistentData();
                                    analyticsLogger.clearVisitorInfo();
                                    analyticsLogger.updateCustomerId(null);
                                    Session.getInstance().clearUserData();
                                    // The dialog button first resets analytics identity and
                                    // replaces the cleared session with a new one. It then deletes
                                    // the shared key and the four stored sign-in values, and
                                    // finally shows login on a grey wallpaper.
                                    Session.setCurrent(Session.createNew());

                                    final Uri uri;
                                    ContentResolver contentResolver = getContentResolver();
                                    uri = Uri.parse(SharedKeyProvider.getContentUri());
                                    ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
                                    try {
                                        client.delete(uri, null, null);
                                    } catch (RemoteException e) {
                                        AppLogger.logError(AppLogger.LogCategory.PROVIDER, "Failed to remove shared key, exception: " + e);
                                    } finally {
                                        client.release();
                                    }
                                    AppPreferences.ssoAccessTokenPref.remove();
                                    AppPreferences.ssoRefreshTokenPref.remove();
                                    AppPreferences.ssoAuthUsernamePref.remove();
                                    AppPreferences.ssoAuthMethodPref.remove();

                                    WallpaperHelper.setDefaultWallpaper(HomeActivity.this, scrollView, Session.getGreyBackgroundRes(), true, true);
                                    showLoginFragment();
                                    dialog.dismiss();
                                    sessionErrorShown = false;
                                }
                            })
                            .create(), this);
                }
                break;
            case SRV_SYSTEM_UNAVAILABLE:
                WallpaperHelper.setDefaultWallpaper(this, scrollView, Session.getGreyBackgroundRes(), true, true);
                showDashboardFlipper(true, true);
                resetFlipper(secondaryFlipper, 0);
                resetFlipper(primaryFlipper, 0);

                // optionalMessage, passed from the service_unavailable_message extra, replaces the
                // default invalid-token text when it is non-empty.
                UiMessageHelper.showErrorPage(HomeActivity.this, secondaryFlipper,
                        getTranslatedStringWithIndex("texts.inapp.error.general.unavailability.title", R.string.texts_inapp_error_general_unavailability_title),
                        TextUtils.isEmpty(optionalMessage) ? getTranslatedStringWithIndex("texts.mva10.sso.token.invalid", R.string.texts_mva10_sso_token_invalid) : optionalMessage, getTranslatedStringWithIndex("texts.inapp.ok", R.string.texts_inapp_ok),
                        OperationEndLightboxFragment.LightboxAction.OPEN_LOGIN_FRAGMENT, null, null, null);
                break;
            default:
                AppLogger.logError(AppLogger.LogCategory.UI, "Status code not implemented yet [Status code: " + reason + "]");
                break;
        }
    }

    /**
     * Picks the next post-login state in priority order: empty portfolio (3), walkthrough not
     * viewed (5), terms not accepted (6), otherwise the dashboard (8). Example: portfolio present,
     * walkthrough viewed and terms not accepted leads to 6. Once the machine is in 10 or 11, the
     * last branch makes no transition, so the ready dashboard is not rebuilt.
     */
    private void primaryLoginNextState() {
        Session session = Session.getInstance();
        if (session.isPortfolioEmpty()) {
            stateMachine.transitionTo(3);
        } else if (!AppPreferences.walkthroughViewedPref.readValue(Boolean.FALSE)) {
            stateMachine.transitionTo(5);
        } else if (!TermsHelper.isTermsAccepted()) {
            stateMachine.transitionTo(6);
        } else if (stateMachine.getCurrentState() <= 8) {
            stateMachine.transitionTo(8);
        }
    }

    private void refreshNotifications() {
        if (dashboardNotificationsViewModel != null) {
            dashboardNotificationsViewModel.checkPendingNotification(this);
        }
    }


    /**
     * With resetFlipper true, the parallax content is made INVISIBLE, keeping its layout space,
     * and the dashboard flipper is cleared. With false, the parallax content is only made visible
     * and the flipper keeps its fragments.
     */
    private void showDashboardFlipper(boolean slideIn, boolean resetFlipper) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity reset: resetHomeActivityContent(" + String.valueOf(slideIn) + ", " + String.valueOf(resetFlipper) + ")");
        parallaxContent.setVisibility(resetFlipper ? View.INVISIBLE : View.VISIBLE);
        if (resetFlipper) {
            resetFlipper(dashboardFlipper, 0);
        }
    }

    /**
     * Goes through state 8, rebuilding the dashboard, only while the machine has not yet moved
     * past it.
     */
    private void resetDashboardState() {
        if (stateMachine.getCurrentState() <= 8) {
            stateMachine.transitionTo(8);
        }
    }

    /**
     * clearState runs each time this activity builds, so state left from an earlier instance is
     * dropped. A refresh event gives the screen a new activityScreenId, cancels the dashboard
     * group's tasks and rechecks pending notifications.
     */
    private void initDashboardViewModel() {
        dashboardViewModel = ViewModelCompat.getViewModel(this, DashboardViewModel.class);
        dashboardViewModel.clearState();
        dashboardViewModel.getRefreshEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refresh) {
                if (refresh) {
                    AppLogger.logVerbose(AppLogger.LogCategory.UI, "homepageRefresh()");
                    activityScreenId = MathUtils.generateRandomId();
                    TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);
                    refreshNotifications();
                }
            }
        });
    }

    private void initNotificationsViewModel() {
        dashboardNotificationsViewModel = ViewModelCompat.getViewModel(this, DashboardNotificationsViewModel.class);
        // The unread count goes to the launcher icon badge through ShortcutBadger and to the
        // dashboard's own counter.
        dashboardNotificationsViewModel.getUnreadCount2().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                ShortcutBadger.applyCount(HomeActivity.this, count);
                updateBadgeCount(count);
            }
        });
        dashboardNotificationsViewModel.getNotifications().observe(this, new Observer<List<NotificationProduct>>() {
            @Override
            public void onChanged(List<NotificationProduct> products) {
                if (dashboardViewModel != null) {
                    dashboardViewModel.setNotificationProducts(products);
                }
            }
        });
        dashboardNotificationsViewModel.getNotificationEvents().observe(this, new Observer<ConsumableValue<PushNotification>>() {
            @Override
            public void onChanged(ConsumableValue<PushNotification> value) {
                // Consumed only while the window is shown, so the conflict overlay is attached
                // only to a visible screen. The notification is registered in ModelRegistry under
                // the same pn user id that is passed to the overlay as MSISDN_ARG.
                if (getWindow().getDecorView().isShown()) {
                    PushNotification notification = value.consume();
                    if (notification != null) {
                        Bundle args = new Bundle();
                        args.putString(NotificationMsisdnConflictOverlayFragment.MSISDN_ARG, notification.getAction().getPnUserID());
                        args.putString(NotificationMsisdnConflictOverlayFragment.NOTIFICATION_ID_ARG, notification.getId());
                        attachFragment(primaryFlipper, new NotificationMsisdnConflictOverlayFragment(), args, R.anim.fade_and_zoom_in, R.anim.fade_out, false);
                        ModelRegistry.putModel(notification.getAction().getPnUserID(), notification);
                    }
                }
            }
        });
        dashboardNotificationsViewModel.getNavigation().observe(this, new Observer<LinkStateHolder>() {
            @Override
            public void onChanged(LinkStateHolder holder) {
                // Navigates only when consume returns a link, so a value that was already consumed
                // does nothing.
                LinkWithExtras linkWithExtras = holder.consume();
                if (linkWithExtras != null) {
                    linkWithExtras.getLink().navigateWithBundle(HomeActivity.this, linkWithExtras.getExtras());
                }
            }
        });
    }

    /**
     * Called in onCreate before nudgeLayout is looked up. observe(this, …) ties delivery to the
     * activity's lifecycle, which starts after onCreate has set nudgeLayout. The null check covers
     * any delivery without the layout.
     */
    private void initNudgeViewModel() {
        notificationViewModel = ViewModelCompat.getViewModel(this, NotificationViewModel.class);
        notificationViewModel.getNotificationState().observe(this, new Observer<ConsumableValue<PushNotification>>() {
            @Override
            public void onChanged(ConsumableValue<PushNotification> value) {
                if (nudgeLayout != null) {
                    PushNotification notification = value.consume();
                    if (notification != null) {
                        nudgeLayout.addNotification(notification);
                    }
                }
            }
        });
    }

    /**
     * Shows the loading layer on the secondary flipper. Only the first fragment is checked: when a
     * LoadingLayerFragment is first, no second layer is added.
     */
    @Override
    public void onPrimaryClick() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Showing loading");
        List<Fragment> visibleFragments = getFragments(secondaryFlipper);
        if (ListUtils.isEmpty(visibleFragments) || !(visibleFragments.get(0) instanceof LoadingLayerFragment)) {
            attachFragment(secondaryFlipper, new LoadingLayerFragment(), null, R.anim.fade_and_zoom_in, R.anim.fade_out, true);
        }
    }


    /**
     * Shows the update prompt and tracks its page views. A mandatory update gives a
     * non-cancellable dialog with only the update button, whose click always finishes the
     * activity. An optional update adds a later button that tracks the rejection and only
     * dismisses the dialog.
     */
    void showUpdateDialog(boolean mandatory, String applicationStoreURI) {
        if (mandatory) {
            analyticsEvents.trackByList(HomeActivity.this, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                {
                    add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "update - mandatory"));
                    add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:update"));
                }
            });
        } else {
            analyticsEvents.trackByList(HomeActivity.this, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                {
                    add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "update - optional"));
                    add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:update"));
                }
            });
        }

        DialogInterface.OnClickListener laterClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                analyticsEvents.trackByList(HomeActivity.this, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                    {
                        add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "update - optional"));
                        add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:update:reject"));
                    }
                });
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener nowClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mandatory) {
                    analyticsEvents.trackByList(HomeActivity.this, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                        {
                            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "update - mandatory"));
                            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:update:confirm"));
                        }
                    });
                } else {
                    analyticsEvents.trackByList(HomeActivity.this, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
                        {
                            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "update - optional"));
                            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.PAGE_NAME, "mcare:update:accept"));
                        }
                    });
                }

                // Opens the store URI when one is given, and falls back to StoreLauncher when no
                // activity can handle it. With an empty URI nothing is launched, and the activity
                // still finishes.
                if (!TextUtils.isEmpty(applicationStoreURI)) {
                    try {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        storeIntent.setData(Uri.parse(applicationStoreURI));
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Failed to launch store via " + applicationStoreURI + ", will fallback", e);
                        StoreLauncher.INSTANCE.launchStore(HomeActivity.this);
                    }
                }
                finish();
            }
        };

        String title = getTranslatedString("texts.inapp.update.error.title");
        String message = mandatory ? getTranslatedString("texts.inapp.update.error.mandatory.update") : getTranslatedString("texts.inapp.update.error.recommented.update");
        String buttonTextUpdateNow = getTranslatedString("texts.inapp.update.button.now");
        String buttonTextLater = getTranslatedString("texts.inapp.update.button.later");

        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(this)
                .setScreenName(getScreenName())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTextUpdateNow, nowClickListener);

        if (!mandatory) {
            builder.setNegativeButton(buttonTextLater, laterClickListener);
        }
        MCareDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing until initDashboardViewModel has run. onCreate calls updateBadgeCount(0) before
     * that, so that first call changes nothing.
     */
    void updateBadgeCount(int count) {
        if (dashboardViewModel != null) {
            dashboardViewModel.updateNotificationCount(count);
        }
    }


    /**
     * The page name is built from pageTrackingParams, so it is the same for every call on this
     * screen.
     */
    @Override
    public String getScreenName() {
        return analyticsEvents.getPageName(pageTrackingParams);
    }

    /**
     * The interface's parameters are reused: buttonCancel carries the page URL and buttonOK the
     * banner message. Runs only when logged in. Boolean.TRUE.equals treats a null showBanner as
     * false, so the URL opens right away; true instead posts a BannerUpdate that opens it on
     * click.
     */
    @Override
    public void onSubmit(String title, String buttonOK, String buttonCancel, Boolean showBanner) {
        String url = buttonCancel;

        if (Session.getInstance().getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
            return;
        }

        AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "Displaying Show Page on HomeActivity");
        Bundle extras = new Bundle();
        extras.putString(BrowserActivity.titleKey, getTranslatedString("texts.webviews.showpage"));
        extras.putString(BrowserActivity.urlKey, url);
        if (Boolean.TRUE.equals(showBanner)) {
            new Handler().post(new BannerUpdate(HomeActivity.this, title, buttonOK, buttonCancel, extras));
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "showInvite:" + showBanner + ", processing the Show-Page URL: " + url);
            ShowPageRemoteCommand.LinkLauncher.INSTANCE.launch(this, url, extras);
        }
    }

    /**
     * Hides the loading layer. It first tries to pop the LoadingLayerFragment from the secondary
     * flipper. The primary flipper is checked only if that removed nothing.
     */
    @Override
    public void onSecondaryClick() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Hide loading");
        boolean hasRemovedSecondaryFragment = popToFragmentClass(secondaryFlipper, LoadingLayerFragment.class, 0, 0, true);
        LinkedList<Fragment> fragmentStack = getFragments(primaryFlipper);
        // A loading layer left on top of the primary flipper is faded out as well.
        if (!hasRemovedSecondaryFragment && (fragmentStack != null && fragmentStack.size() > 0) && (fragmentStack.get(fragmentStack.size() - 1) instanceof LoadingLayerFragment)) {
            LoadingLayerFragment fragment = (LoadingLayerFragment) fragmentStack.get(fragmentStack.size() - 1);
            fragment.dismissLayer();
        }
    }

    /**
     * Posted to the calling thread's looper, so the internal notification view is hidden after the
     * current message. busy is passed straight to hide.
     */
    @Override
    public void setBusy(final boolean busy) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Attempting to close Internal Notification on HomeActivity");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                internalNotificationView.hide(busy);
            }
        });
    }

    /**
     * Returns the process-wide instanceId, unlike activityScreenId, which a dashboard refresh
     * regenerates.
     */
    @Override
    public String getScreenId() {
        return instanceId;
    }

    public ViewFlipper getSecondaryFlipper() {
        return secondaryFlipper;
    }

    public ViewFlipper getPrimaryFlipper() {
        return primaryFlipper;
    }

    public TinyMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Posted like setBusy. It hides the expandable notification view, passing enabled straight to
     * hide.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        AppLogger.logDebug(AppLogger.LogCategory.QUALTRCS, "Attempting to close Qualtrics on HomeActivity");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                qualtricsNotificationView.hide(enabled);
            }
        });
    }


    /**
     * Returns false and changes nothing when the primary flipper holds only a LoginFragment.
     * Otherwise it clears the primary flipper, adds a new LoginFragment, disables pull-to-refresh
     * and returns true. Example: [LoginFragment, LightboxFragment] has two entries, so it is
     * cleared and a fresh login is shown.
     */
    public boolean showLoginFragment() {
        List<Fragment> fragments = getFragments(primaryFlipper);
        if (!ListUtils.isEmpty(fragments) && fragments.get(0) instanceof LoginFragment && fragments.size() <= 1) {
            return false;
        }
        resetFlipper(HomeActivity.this.primaryFlipper, R.anim.fade_out);
        attachFragment(primaryFlipper, new LoginFragment(), null, R.anim.fade_in, R.anim.fade_out, false);
        scrollView.setPullToRefreshEnabled(false);
        return true;
    }

    /**
     * Hides both notification views and the nudges, shows the grey wallpaper and hides the
     * dashboard content. Task cancellation is posted, so it runs after the current message.
     * Analytics data, the session, the shared key and the four stored sign-in values are cleared
     * before login is shown.
     */
    public void performLogout() {
        setEnabled(true);
        setSecondaryEnabled(true);
        setBusy(true);
        final Session session = Session.getInstance();
        WallpaperHelper.setDefaultWallpaper(HomeActivity.this, scrollView, Session.getGreyBackgroundRes(), true, true);
        parallaxContent.setVisibility(View.INVISIBLE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TaskGroup.ACTIVITY_HOME_GROUP.cancelTasks(true);
                TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.cancelTasks(true);
                TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);
            }
        });

        showDashboardFlipper(true, true);
        analyticsTracker.clearUserPersistentData();
        LogoutRequest req = new LogoutRequest(HomeActivity.this);
        session.onLogoutResponse(req);
        ContentResolver contentResolver = getContentResolver();
        final Uri uri = Uri.parse(SharedKeyProvider.getContentUri());
        ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
        try {
            client.delete(uri, null, null);
        } catch (RemoteException e) {
            AppLogger.logError(AppLogger.LogCategory.PROVIDER, "Failed to remove shared key, exception: " + e);
        } finally {
            client.release();
        }
        AppPreferences.ssoRefreshTokenPref.remove();
        AppPreferences.ssoAccessTokenPref.remove();
        AppPreferences.ssoAuthUsernamePref.remove();
        AppPreferences.ssoAuthMethodPref.remove();

        showLoginFragment();
    }

    /**
     * Entry of state 10. A stored pin plus pin enabled in the session triggers the OS biometrics
     * check. With enrolled biometrics, a back-blocking unlock dialog fragment is added and the
     * machine stays in 10 until a DONE event. Without enrolment, the stored pin is removed so
     * later entries skip the check. In every branch that advances, the current state is 10, so
     * advanceDashboardState moves to 11.
     */
    @StateHandler(state = 10, type = 0)
    public void onBiometricsState() {
        AppPreferences.StringPref pinStorage = AppPreferences.biometricsPinPref;
        Session session = Session.getInstance();
        if (pinStorage.exists() && session.isPinEnabled()) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Possible mcare biometrics lock scenario. Will check OS for biometrics.");
            int canAuthenticateStatus = BiometricManager.from(this).canAuthenticate();
            if (canAuthenticateStatus == BiometricManager.BIOMETRIC_SUCCESS) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Biometrics in use and enrolled biometrics on OS. Will launch unlock flow.");
                BiometricUnlockFragment fragment = new BiometricUnlockFragment();
                Bundle args = new Bundle();
                args.putBoolean("ARG_OPAQUE", true);
                args.putBoolean("ARG_BLOCK_BACK", true);
                fragment.setArguments(args);
                FragmentLaunchKt.addDialogFragment(fragment, this, "BiometricsUnlock");
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Biometrics not enrolled on OS. Will deactivate mcare biometrics lock");
                pinStorage.remove();
                advanceDashboardState();
            }
        } else {
            advanceDashboardState();
        }
    }

    /**
     * Entry of state 8. It hides loading, resets the dashboard view model and the tray, attaches a
     * new dashboard fragment, tracks the screen and advances to state 10. The messaging endpoint
     * is registered only for OTP sign-ins outside service switcher mode.
     */
    @StateHandler(state = 8, type = 0)
    public void onDashboardState() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Will launch Homepage Dashboard");
        onSecondaryClick();
        if (dashboardViewModel != null) {
            dashboardViewModel.clearState();
        }
        if (LoginMode.LOGIN_MODE_OTP.equals(Session.getInstance().getAuthMethod()) && UserSession.LoginMode.SERVICE_SWITCHER != Session.getInstance().getLoginMode()) {
            KoinJavaComponent.<MbeMessagingHandler>get(MbeMessagingHandler.class).registerEndpoint();
        }
        parallaxContent.setVisibility(View.INVISIBLE);
        ViewModelProviders.of(this).get(TrayViewModel.class).reset();
        showDashboardFlipper(true, true);
        scrollView.setPullToRefreshEnabled(false);
        MVA10DashboardFragment dashboardFragment = new MVA10DashboardFragment();
        Bundle args = new Bundle();
        attachFragment(dashboardFlipper, dashboardFragment, args, R.anim.fade_in, R.anim.fade_out, true);
        refreshNotifications();
        analyticsLogger.trackScreen(getScreenName());
        advanceDashboardState();
    }

    /**
     * Entry of state 11, reached after the biometrics step. A pending, unprocessed deep link is
     * either dropped when blacklisted, which also hides loading, or opened. Three prompts are then
     * checked independently: create account, the optional update, and notification permission.
     */
    @StateHandler(state = 11, type = 0)
    public void onDashboardReady() {
        if (DeepLinkManager.hasPendingLink() && !DeepLinkManager.consumeProcessedFlag(false)) {
            if (DeepLinkManager.isBlacklisted()) {
                AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "Deeplink is blacklisted! Will proceed to to primaryLoginNextState");
                DeepLinkManager.clearPendingLink();
                onSecondaryClick();
            } else {
                AppLogger.logInfo(AppLogger.LogCategory.DEEPLINK, "Deeplink is not in blacklist! Will internalProcessDeepLink");
                processInternalDeepLink();
            }
        }
        // The variable holds isAppBackgrounded. The create-account dialog appears only when that
        // is false, the user is not logged in, not in service switcher mode, not auto-login, and an
        // account number exists.
        boolean appBackgrounded = MCareApplication.getInstance().isAppBackgrounded();
        UserSession session = Session.getInstance();
        String accountNumber = session.getUserAccountNumber();
        if (!appBackgrounded && !Session.getInstance().isLoggedIn() && UserSession.LoginMode.SERVICE_SWITCHER != Session.getInstance().getLoginMode() && !session.getLoginConfig().isAutoLogin() && !TextUtils.isEmpty(accountNumber)) {
            showCreateAccountDialog();
        }
        // Needs a non-empty store URL from the session. recommendedUpdate is not cleared here, so
        // each later entry of state 11 offers the dialog again.
        if (recommendedUpdate && UserSession.LoginMode.SERVICE_SWITCHER != Session.getInstance().getLoginMode()) {
            if (!session.getStoreUrl().isEmpty()) {
                showUpdateDialog(false, session.getStoreUrl());
            }
        }
        // The preference is written before the dialog is attempted. The prompt is therefore tried
        // once while the preference holds, even when the dialog is skipped on older Android
        // versions or because the permission is already granted.
        AppPreferences.BooleanPref info = AppPreferences.alreadyRequestNotificationsPermissionPref;
        if (!info.get().booleanValue() && UserSession.LoginMode.SERVICE_SWITCHER != Session.getInstance().getLoginMode()) {
            info.writeValue(true);
            showNotificationPermissionDialog();
        }
    }

    /**
     * When the activity is not alive or is in the background, it starts itself with
     * CLEAR_TOP|SINGLE_TOP and a "deeplink" extra. The existing instance then receives that in
     * onNewIntent, which calls processInternalDeepLink. Otherwise the link is processed at once.
     */
    @Override
    public void onRetry() {
        if (!ActivityKt.isActivityAlive(this) || this.isInBackground()) {
            AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "processDeepLink called at HomeActivity but in an invalid state (stopped or not active). will defer to onNewIntent");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("deeplink", "deeplink");
            startActivity(intent);
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "processDeepLink called at HomeActivity and will directly process it");
            processInternalDeepLink();
        }
    }

    /**
     * Entry of state 3. It hides loading and shows the empty-portfolio fragment on the primary
     * flipper, with no further transition from here.
     */
    @StateHandler(state = 3, type = 0)
    public void onEmptyPortfolioState() {
        onSecondaryClick();
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Showing empty portfolio state.");
        attachFragment(primaryFlipper, new EmptyPortfolioFragment(), null, R.anim.fade_in, R.anim.fade_out, true);

    }

    /**
     * Entry of state 1 after a direct login. It clears the primary and dashboard flippers and the
     * tracked analytics entries, lets primaryLoginNextState pick the next state, then removes the
     * routing extras from the stored intent.
     */
    @StateHandler(state = 1, type = 0)
    public void onInitialState() {
        resetFlipper(primaryFlipper, R.anim.fade_out);
        showDashboardFlipper(true, true);
        analyticsEvents.clearTrackedEntries();
        primaryLoginNextState();
        getIntent().removeExtra("menu_entry");
        getIntent().removeExtra("page_name");
        getIntent().removeExtra("logout");
        getIntent().removeExtra("deeplink");
        getIntent().removeExtra("login");
        getIntent().removeExtra("service_unavailable");
    }

    /**
     * Entry of state 5. It hides loading and opens onboarding; onOnboardingEvent continues the
     * flow on DONE.
     */
    @StateHandler(state = 5, type = 0)
    public void onOnboardingState() {
        onSecondaryClick();
        AppLogger.logVerbose(AppLogger.LogCategory.UI, "Going to onboarding.");
        Link.fromLinkType(LinkType.ONBOARDING).navigate(this);
    }

    /**
     * Entry of state 6. It hides loading and opens the terms re-acceptance flow; onReacceptEvent
     * continues on DONE.
     */
    @StateHandler(state = 6, type = 0)
    public void onReacceptState() {
        onSecondaryClick();
        AppLogger.logVerbose(AppLogger.LogCategory.UI, "Going to re accept hello.");
        Link.fromLinkType(LinkType.REACCEPT_HELLO).navigate(this);
    }

    /**
     * Entry of state 2, reached after a service switcher login. It clears the primary flipper but
     * keeps the dashboard content visible, then rebuilds the dashboard through state 8 if the
     * machine is not past it.
     */
    @StateHandler(state = 2, type = 0)
    public void onLoggedOutState() {
        resetFlipper(primaryFlipper, R.anim.fade_out);
        showDashboardFlipper(true, false);
        analyticsEvents.clearTrackedEntries();
        resetDashboardState();
    }

    /**
     * Event handler for state 10. DONE from the unlock flow marks biometrics as not discarded in
     * the session and advances to 11. Other events are ignored.
     */
    @StateHandler(state = 10)
    public void onBiometricsEvent(String event, TinyMachine machine) {
        if ("DONE".equals(event)) {
            Session.getInstance().setBiometricsDiscarded(false);
            AppLogger.logError(AppLogger.LogCategory.MCARE, "STATE_EVENT_DONE at STATE_DASHBOARD_BIOMETRICS. " +
                    "Lock of HomeDashboard will be discared in this session");
            advanceDashboardState();
        }
    }

    /**
     * Event handler for state 5. On DONE it stores sign-in data if terms are now accepted, then
     * re-evaluates the flow. primaryLoginNextState picks state 5 again while the walkthrough
     * preference is still false.
     */
    @StateHandler(state = 5)
    public void onOnboardingEvent(String event, TinyMachine machine) {
        if ("DONE".equals(event)) {
            UserSession session = Session.getInstance();
            boolean termsAccepted = TermsHelper.isTermsAccepted();
            if (termsAccepted) {
                AppPreferences.ssoAuthMethodPref.writeValue(session.getAuthMethod().getMethodName());
                AppPreferences.ssoAuthUsernamePref.writeValue(session.getAuthUsername());
                AppPreferences.ssoAccessTokenPref.writeValue(session.getRefreshToken());
                AppPreferences.ssoRefreshTokenPref.writeValue(session.getSessionToken());
            }
            primaryLoginNextState();
        }
    }

    /**
     * Back is offered to each handler in turn: the first nudge, the top BaseFragment of the
     * secondary, primary and dashboard flippers, the special single-fragment primary stacks, stack
     * pops, and finally the default behaviour. The first step that handles the press returns.
     */
    @Override
    public void onBackPressed() {
        List<View> nudgeViews = nudgeLayout.getCurrentViews();
        if (!ListUtils.isEmpty(nudgeViews)) {
            View view = nudgeViews.get(0);
            View listItem = view;
            nudgeLayout.removeNudge(listItem);
            analyticsLogger.trackScreenEvent(getScreenName(), "go back");
            return;
        }

        LinkedList<Fragment> currentSFragments = getFragments(secondaryFlipper);
        // Handle fragment-specific back handling.
        if (currentSFragments != null && currentSFragments.size() > 0) {
            if (currentSFragments.peekLast() != null) {
                Fragment currentFragment = currentSFragments.getLast();
                if (currentFragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) currentFragment;
                    if (baseFragment.onBackPressed()) {
                        return;
                    }
                }
            }
        }

        LinkedList<Fragment> currentFragments = getFragments(primaryFlipper);
        // Handle fragment-specific back handling.
        if (currentFragments != null && currentFragments.size() > 0) {
            if (currentFragments.peekLast() != null) {
                Fragment currentFragment = currentFragments.getLast();
                if (currentFragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) currentFragment;
                    if (baseFragment.onBackPressed()) {
                        return;
                    }
                }
            }
        }

        LinkedList<Fragment> currentFragmentsDashboard = getFragments(dashboardFlipper);
        // Handle fragment-specific back handling.
        if (currentFragmentsDashboard != null && currentFragmentsDashboard.size() > 0) {
            if (currentFragmentsDashboard.peekLast() != null) {
                Fragment currentFragment = currentFragmentsDashboard.getLast();
                if (currentFragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) currentFragment;
                    if (baseFragment.onBackPressed()) {
                        return;
                    }
                }
            }
        }

        // Under age screen alone logs out; login screen or lightbox alone finishes the activity
        LinkedList<Fragment> primaryViewFragmentStack = getFragments(primaryFlipper);
        // A lone UnderAgeOverlayFragment posts a logout but does not return, so the checks and
        // pops below still run for this press.
        if (primaryViewFragmentStack != null) {
            if (primaryViewFragmentStack.size() == 1 && primaryViewFragmentStack.get(0) instanceof UnderAgeOverlayFragment) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "On back when user under age go to login");
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        performLogout();
                    }
                });

            }
            if (primaryViewFragmentStack.size() == 1 && (primaryViewFragmentStack.get(0) instanceof LoginFragment ||
                    primaryViewFragmentStack.get(0) instanceof LightboxFragment)) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "BackPress with only LoginFragment or Lightbox on PrimaryViewFlipper, will finish HomeActivity");
                analyticsLogger.trackScreenEvent(getScreenName(), "go back");
                finish();
                return;
            }
        }

        // Handle stack based fragment back handling
        if (popFragment(secondaryFlipper, 0, R.anim.fade_out, true)) {
            return;
        }

        if (popFragment(primaryFlipper, 0, R.anim.fade_out, true)) {
            return;
        }
        analyticsLogger.trackScreenEvent(getScreenName(), "go back");
        super.onBackPressed();
    }

    /**
     * Sets up the window, view references, view models and task-group listeners. The first launch
     * without EXTRA_FROM_HOME also starts the splash screen, passing that extra, and marks
     * executorsOwned false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "Starting HomeActivity...");
        super.onCreate(savedInstanceState);
        // When launched from the launcher with MAIN but not at the root of its task, this instance
        // finishes at once and sets nothing up.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            AppLogger.logInfo(AppLogger.LogCategory.UI, "Start HomeActivity as LAUNCHER|MAIN but not in bottom of backstack. Will finish.");
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();

        // -1 is the initial state. onStart treats it as a logged-in session that this instance has
        // not yet moved through the state flow.
        stateMachine = new TinyMachine(this, -1);

        if (!splashShown && (extras == null || extras.getInt(SplashScreenActivity.EXTRA_FROM_HOME, -1) == -1)) {
            Intent splash = new Intent(HomeActivity.this, SplashScreenActivity.class);
            splash.putExtra(SplashScreenActivity.EXTRA_FROM_HOME, 1);
            startActivity(splash);
            overridePendingTransition(0, 0);
            executorsOwned = false;
        } else {
            executorsOwned = true;
        }
        // The Session.getInstance call is posted, so the session is first touched after the
        // current message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Session.getInstance();
            }
        });
        // On API 23 and later, the translucent status flag is cleared and the status bar is drawn
        // in the resource colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.PALETTE_Vodafone_Neutral_White));
        }

        getWindow().setBackgroundDrawableResource(R.drawable.background_drawable);

        // Overlay and popup fragments restored by the fragment manager are removed, so a recreated
        // activity starts without them. commitAllowingStateLoss lets the removal commit regardless
        // of saved state.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!ListUtils.isEmpty(fragments)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof AbstractOverlayFragment || fragment instanceof AbstractPopupFragment) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();
        }

        resetFlipper(dashboardFlipper, 0);
        resetFlipper(primaryFlipper, 0);
        resetFlipper(secondaryFlipper, 0);
        setContentView(R.layout.activity_home);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.activity_home_content);
        parallaxContent = (LinearLayout) findViewById(R.id.activity_home_parallax_content);
        VodafoneRhombusStaticLogoView logoView = (VodafoneRhombusStaticLogoView) findViewById(R.id.activity_splash_view);
        updateBadgeCount(0);
        initDashboardViewModel();
        initNudgeViewModel();
        initNotificationsViewModel();
        dashboardFlipper = (ViewFlipper) findViewById(R.id.activity_home_view_flipper_dashboard);
        primaryFlipper = (ViewFlipper) findViewById(R.id.activity_home_view_flipper_primary);
        secondaryFlipper = (ViewFlipper) findViewById(R.id.activity_home_view_flipper_secondary);
        qualtricsNotificationView = (ExpandableNotificationView) findViewById(R.id.activity_home_qualtrics_notification);
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, getScreenName());
        internalNotificationView = (InternalNotificationView) findViewById(R.id.activity_home_internal_notification);

        DimensionUtils.dpToPx(this, 40.0F);
        float stroke = getResources().getDisplayMetrics().density;
        SplashParametersBuilder.getBuilder(getApplicationContext()).getModel().getLogoFinalSizeInDps();
        SplashParametersBuilder.getBuilder(getApplicationContext()).getModel().getLogoMarginLeftDp();
        SplashParametersBuilder.getBuilder(getApplicationContext()).getModel().getOriginalPinLogoPercentage();

        if (parallaxContent.getLayoutTransition() != null) {
            parallaxContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        scrollView.setPullToRefreshEnabled(false);
        localeAtStart = AppPreferences.getLocale().toString();
        // The home group's listeners are set here and cleared in onPause when finishing. The
        // secondary group only gets its added listener.
        TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskAddedListener(primaryGroupAddedListener);
        TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskFinishedListener(null);
        TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskConsumedListener(groupConsumedListener);
        TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.setOnTaskAddedListener(secondaryGroupAddedListener);
        analyticsLogger.updateDataLayerValue("Language", AppPreferences.getLocale().toString());
        analyticsTracker.loadUdlAsync(this);

        nudgeLayout = (NotificationsNudgeLayout) findViewById(R.id.activity_home_nudge_layout);
        // Closing a nudge marks it read. Acting on it also marks it read, stores the link as the
        // pending deep link and restarts this activity with CLEAR_TOP|SINGLE_TOP, so onNewIntent
        // sees the "deeplink" extra and processes the link.
        nudgeLayout.setOnActionsListener(new NotificationsNudgeLayout.OnActionsListener() {
            @Override
            public void onNotificationClosed(PushNotification notification) {
                if (notificationViewModel != null) {
                    notificationViewModel.markAsRead(notification);
                }
            }

            @Override
            public void onNotificationAction(PushNotification notification, Link link) {
                if (notificationViewModel != null) {
                    notificationViewModel.markAsRead(notification);
                }
                DeepLinkManager.setPendingLink(Uri.parse(link.getDestination()));

                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deeplink", link.getDestination());
                intent.putExtra("page_name", "nudge");
                startActivity(intent);
            }
        });
    }


    /**
     * When terms are not accepted or the walkthrough was not seen, the session is replaced by a
     * new one, so an unfinished onboarding leaves no session behind. Task groups are cancelled
     * only when executorsOwned.
     */
    @Override
    protected void onDestroy() {
        if (!TermsHelper.isTermsAccepted() || !AppPreferences.walkthroughViewedPref.readValue(Boolean.FALSE)) {
            Session.setCurrent(Session.createNew());
        }
        super.onDestroy();
        if (executorsOwned) {
            TaskGroup.ACTIVITY_HOME_GROUP.cancelTasks(true);
            TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.cancelTasks(true);
            TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);
        }
    }

    /**
     * setIntent makes getIntent return the new intent. Only the first matching extra in this chain
     * is handled; for example, an intent with both "logout" and "deeplink" only logs out. Each
     * handled extra is then removed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideKeyboard();
        setIntent(intent);
        if (intent.hasExtra("logout")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: logout]");
            performLogout();
            intent.removeExtra("logout");
        } else if (intent.hasExtra("settings")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: settings]");
            Link.fromLinkDescriptor(LinkDestination.SETTINGS_HOME).navigateInFlipper(this, primaryFlipper);
            intent.removeExtra("settings");
        } else if (intent.hasExtra("deeplink")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: deeplink]");
            processInternalDeepLink();
            intent.removeExtra("deeplink");
        } else if (intent.hasExtra("menu_entry")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: menu_entry]");
            // menu_entry is removed first, so any extras still present are the ones passed on to
            // the page navigation.
            final MenuEntry menuEntry = intent.getParcelableExtra("menu_entry");
            intent.removeExtra("menu_entry");
            if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
                Link.fromPageModel(menuEntry).navigateInFlipperWithBundle(this, primaryFlipper, intent.getExtras());
            } else {
                Link.fromPageModel(menuEntry).navigateInFlipper(this, primaryFlipper);
            }
        } else if (intent.hasExtra("login")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: login]");
            // SRV_INVALID_USER_PASSWORD falls into showSessionError's default branch, so only its
            // common teardown runs and the status is logged.
            showSessionError(ServiceStatus.SRV_INVALID_USER_PASSWORD, null);
            intent.removeExtra("login");
        } else if (intent.hasExtra("sso_invalid_token")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: sso_invalid_token]");
            showSessionError(ServiceStatus.SRV_INVALID_TOKEN, null);
            intent.removeExtra("sso_invalid_token");
        } else if (intent.hasExtra("service_unavailable")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: service_unavailable]");
            String message = intent.getStringExtra("service_unavailable_message");
            showSessionError(ServiceStatus.SRV_SYSTEM_UNAVAILABLE, message);
            intent.removeExtra("service_unavailable");
            intent.removeExtra("service_unavailable_message");
        } else if (intent.hasExtra("goToHomeScreen")) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "New intent extra found [Extra: goToHomeScreen]");
            resetFlipper(primaryFlipper, R.anim.fade_out);
            intent.removeExtra("goToHomeScreen");
        }
    }

    /**
     * The home group's listeners are detached only when finishing, so tasks added later are not
     * routed to this instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskFinishedListener(null);
            TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskAddedListener(null);
            TaskGroup.ACTIVITY_HOME_GROUP.setOnTaskConsumedListener(null);
        }
    }

    /**
     * The very first start without EXTRA_FROM_HOME only sets splashShown; later starts sync the
     * screen. They recreate on a locale change, set the wallpaper for the login status, then take
     * one path based on the pending tasks and the session.
     */
    @Override
    protected void onStart() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity onStart");
        super.onStart();
        Bundle extras = getIntent().getExtras();

        if (splashShown || !(extras == null || extras.getInt(SplashScreenActivity.EXTRA_FROM_HOME, -1) == -1)) {
            final Session session = Session.getInstance();
            // recreate returns early here. The new instance captures the current locale again in
            // its own onCreate.
            if (!localeAtStart.equalsIgnoreCase(AppPreferences.getLocale().toString())) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity is being recreated due to locale change.");
                recreate();
                return;
            }
            if (session.getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
                WallpaperHelper.setDefaultWallpaper(HomeActivity.this, scrollView, Session.getGreyBackgroundRes(), true, true);
            } else {
                WallpaperHelper.setUserWallpaper(HomeActivity.this, scrollView, session.getUserGroup(), session.getHomeBackgroundIcon(), true, true);
            }

            // Synchronized on the activity, so it does not interleave with the synchronized
            // showSessionError.
            synchronized (this) {
                // Check for the status of the callables residing in the tracker.
                TaskFuture referenceDataRequestTask = TaskGroup.ACTIVITY_HOME_GROUP.findTask(ReferenceDataRequest.class);
                TaskFuture loginTask = TaskGroup.ACTIVITY_HOME_GROUP.findTask(LoginCallable.class);
                if (referenceDataRequestTask != null || loginTask != null) {
                    // Login or reference data still running: show only the loading.
                    if (TermsHelper.isTermsAccepted()) {
                        onPrimaryClick();
                        LinkedList<Fragment> fragmentStack = getFragments(primaryFlipper);
                        if (fragmentStack != null) {
                            if ((fragmentStack.size() == 1) && (fragmentStack.get(0) instanceof LoginFragment)) {
                                resetFlipper(primaryFlipper, 0);
                            }
                        }
                    }
                } else if ((TaskGroup.ACTIVITY_HOME_GROUP.findTask(LoginCallable.class) != null)) {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity was recreated during login.");
                    showDashboardFlipper(true, true);
                    onPrimaryClick();

                } else if (session.getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {
                    // A logged-in session whose terms or walkthrough are not complete is logged
                    // out instead of restored.
                    if (TermsHelper.isTermsAccepted() && AppPreferences.walkthroughViewedPref.readValue(Boolean.FALSE)) {
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity was recreated with a valid (logged-in) session.");
                        if (!DeepLinkManager.hasPendingLink() && DeepLinkManager.consumeProcessedFlag(false)) {
                            onSecondaryClick();
                        }
                        if (stateMachine.getCurrentState() == 11) {
                            // In the ready state, the dashboard refreshes when the app returns
                            // from background or PendingFlag.checkAndConsume returns true.
                            boolean visible = MCareApplication.getInstance().isAppBackgrounded() || PendingFlag.checkAndConsume();
                            if (visible) {
                                AppLogger.logVerbose(AppLogger.LogCategory.UI, "OnStart called for requesting refresh on Dashboard");
                                if (dashboardViewModel != null) {
                                    dashboardViewModel.triggerRefresh();
                                }
                            }
                        } else if (stateMachine.getCurrentState() == -1) { // OnStart called but app was killed previously
                            AppLogger.logVerbose(AppLogger.LogCategory.UI, "OnStart after app was killed in full dashboard state. Forcing PrimaryLoginNextState");
                            primaryLoginNextState();
                        }
                    } else {
                        performLogout();
                    }
                } else {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Home Activity was recreated while logged out.");
                    LinkedList<Fragment> fragmentStack = getFragments(primaryFlipper);
                    // Logged out with an empty primary flipper: promptLogin shows login. A
                    // non-empty flipper is left as it is.
                    if (fragmentStack == null || fragmentStack.size() == 0) {
                        promptLogin();

                    }
                }
            }
        } else {
            splashShown = true;
        }
    }

    /**
     * Before stopping, it hides both notification views and the loading layer, so none of them is
     * still up when the activity returns.
     */
    @Override
    protected void onStop() {
        setEnabled(false);
        setBusy(false);
        onSecondaryClick();
        super.onStop();
    }

    /**
     * Event handler for state 6, mirroring onOnboardingEvent. On DONE it stores sign-in data if
     * terms are now accepted, and primaryLoginNextState picks state 6 again while terms stay
     * unaccepted.
     */
    @StateHandler(state = 6)
    public void onReacceptEvent(String event, TinyMachine machine) {
        if ("DONE".equals(event)) {
            UserSession session = Session.getInstance();
            boolean termsAccepted = TermsHelper.isTermsAccepted();
            if (termsAccepted) {
                AppPreferences.ssoAuthMethodPref.writeValue(session.getAuthMethod().getMethodName());
                AppPreferences.ssoAuthUsernamePref.writeValue(session.getAuthUsername());
                AppPreferences.ssoAccessTokenPref.writeValue(session.getRefreshToken());
                AppPreferences.ssoRefreshTokenPref.writeValue(session.getSessionToken());
            }
            primaryLoginNextState();
        }
    }

    /**
     * Called when reference data finishes and from onStart when logged out. A pending login task
     * gets the loading layer and loginCompletedListener. Without one, the grey wallpaper, a
     * cleared dashboard and the login fragment are shown.
     */
    void promptLogin() {
        AppLogger.logVerbose(AppLogger.LogCategory.UI, "Ready to login.");

        boolean fired = false;
        TaskFuture loginTask = TaskGroup.ACTIVITY_HOME_GROUP.findTask(LoginCallable.class);
        // A login task still pending gets the login listener again
        if (loginTask != null) {
            onPrimaryClick();
            loginTask.setOnCompletedListener(loginCompletedListener);
            fired = true;
        }

        if (!fired) {
            WallpaperHelper.setDefaultWallpaper(HomeActivity.this, scrollView, Session.getGreyBackgroundRes(), true, true);
            parallaxContent.setVisibility(View.INVISIBLE);
            showDashboardFlipper(true, true);
            onSecondaryClick();
            showLoginFragment();
        }
    }

    /**
     * Integer.MIN_VALUE is TinyMachine's any-state value, so this entry handler logs every state
     * the machine enters.
     */
    @StateHandler(state = Integer.MIN_VALUE, type = 0)
    public void logCurrentState() {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to state " + stateMachine.getCurrentState());
    }


    /**
     * Runs only when logged in. It posts an update of the expandable notification view with the
     * two texts, bottomText parsed as HTML, and a click that opens url in the browser screen.
     */
    @Override
    public void onFormSubmitted(final String topText, final String bottomText, final String url) {
        if (!(Session.getInstance().getLoginStatus() == UserSession.SessionStatus.LOGGED_IN)) {
            return;
        }

        AppLogger.logDebug(AppLogger.LogCategory.QUALTRCS, "Displaying show-page Remote Command on HomeActivity");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                qualtricsNotificationView.setTopText(topText);
                qualtricsNotificationView.setBottomText(Html.fromHtml(bottomText));
                qualtricsNotificationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Qualtrics clicked");
                        Bundle extras = new Bundle();
                        extras.putString(BrowserActivity.titleKey, getTranslatedString("texts.webviews.qualtrics"));
                        extras.putString(BrowserActivity.urlKey, url);
                        Link.fromLinkDescriptor(LinkDestination.BROWSER).navigateWithBundle(HomeActivity.this, extras);
                    }
                });
                qualtricsNotificationView.show(true);
            }
        });

    }

    /**
     * Ignored unless logged in, so the Wi-Fi listener's banner does not appear for a logged-out
     * session. The view update is posted to run after the current message.
     */
    @Override
    public void showNotification(final String title, final InternalNotificationView.NotificationType type, final InternalNotificationView.NotificationStatus status) {
        if (!(Session.getInstance().getLoginStatus() == UserSession.SessionStatus.LOGGED_IN)) {
            return;
        }

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Displaying Internal Notification on HomeActivity");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                internalNotificationView.setTopText(title);
                internalNotificationView.setNotificationType(type);
                internalNotificationView.setNotificationStatus(status);
                internalNotificationView.show(true);
            }
        });
    }

    /**
     * Counts every call in a preference and shows the dialog only on every remindEvery-th call,
     * starting with the first. The counter starts at -1, so the first call stores 0, and 0 % n is
     * 0. With a config value of 3, calls store 0, 1, 2, 3 and the dialog appears for 0 and 3; with
     * the default of 1 it appears every time.
     */
    public void showCreateAccountDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Show create account");
        AppPreferences.IntegerPref registerAccountReminderRequestPref = AppPreferences.registerAccountReminderRequestPref;
        int remindersSoFar = registerAccountReminderRequestPref.readValue(-1);
        Session session = Session.getInstance();
        int remindEvery = session.getConfigInt("NUMBER_OF_ACCESSES_TO_REMIND_NUMBER_REGISTRATION", 1);
        remindersSoFar++;
        boolean shouldDisplay = remindersSoFar % remindEvery == 0;
        registerAccountReminderRequestPref.writeValue(remindersSoFar);

        if (!shouldDisplay) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Show create account skipped for this attempt.");
            return;
        }

        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(this);
        builder.setTitle(getTranslatedStringWithIndex("texts.register.create.account", R.string.texts_register_create_account));
        builder.setMessage(getTranslatedStringWithIndex("texts.register.dialog.message.1", R.string.texts_register_dialog_message_1));
        builder.setCancelable(true);
        builder.setPositiveButton(getTranslatedStringWithIndex("texts.register.dialog.positive", R.string.texts_register_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Link.fromLinkType(LinkType.CREATE_REGISTRY).navigate(HomeActivity.this);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getTranslatedStringWithIndex("texts.register.dialog.negative", R.string.texts_register_dialog_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final MCareDialog dialog = builder.create();
        // Shown on the main thread, and only if the activity is not finishing by then.
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!HomeActivity.this.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows the show-page banner and opens its URL when the banner is clicked.
     */
    private static class BannerUpdate implements Runnable {
        /**
         * Static nested class, so the activity is reachable only through this field.
         */
        private final HomeActivity activity;
        private final String title;
        /**
         * Shown as the banner's HTML bottom text; onSubmit passes its buttonOK here.
         */
        private final String message;
        /**
         * Opened with extras when the banner is clicked; onSubmit passes its buttonCancel here.
         */
        private final String url;
        private final Bundle extras;

        BannerUpdate(HomeActivity activity, String title, String message, String url, Bundle extras) {
            this.activity = activity;
            this.title = title;
            this.message = message;
            this.url = url;
            this.extras = extras;
        }

        @Override
        public void run() {
            activity.qualtricsNotificationView.setTopText(title);
            activity.qualtricsNotificationView.setBottomText(Html.fromHtml(message));
            activity.qualtricsNotificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPageRemoteCommand.LinkLauncher.INSTANCE.launch(activity, url, extras);
                }
            });
            activity.qualtricsNotificationView.show(true);
        }
    }

    /** Reloads the dashboard once a deep link has been handled (see BaseLinkHandler.delayHomeReset). */
    public void refreshHome() {
        if (dashboardViewModel != null) {
            dashboardViewModel.triggerRefresh();
        }
    }

    /**
     * Posted, like setBusy and setEnabled: the nudges still shown are removed.
     */
    public void setSecondaryEnabled(final boolean enabled) {
        // Only enabled=true removes nudges, one by one, on the posted run; with false the posted
        // runnable changes nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (enabled && nudgeLayout != null) {
                    for (View view : nudgeLayout.getCurrentViews()) {
                        nudgeLayout.removeNudge(view);
                    }
                }
            }
        });
    }
}
