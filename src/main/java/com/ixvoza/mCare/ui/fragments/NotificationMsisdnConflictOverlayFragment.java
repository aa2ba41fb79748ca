/*
 * Shows a confirmation overlay when a push notification belongs to a different msisdn than the
 * session's user, and carries out the user's choice. createContent reads the msisdn and
 * notification id from the arguments, loads the notification from NotificationRepository, and
 * picks one of two proceed listeners from the login status and whether the msisdn is a service in
 * the session's portfolio. Both proceed paths first store the notification in ModelRegistry under
 * the msisdn and mark PendingFlag, unless its click action targets the main home link. The
 * on-portfolio path switches service through a login call and reopens HomeActivity on success,
 * while the off-portfolio path sends HomeActivity a logout request when someone is logged in.
 * Rejecting commits PendingFlag and closes the overlay.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.ModelRegistry;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.NotificationRepository;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.Portfolio;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.PendingFlag;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.List;

public class NotificationMsisdnConflictOverlayFragment extends AbstractOverlayFragment {

    /**
     * Keys of the arguments bundle read in createContent: the msisdn to switch to and the id used
     * to load the notification from NotificationRepository.
     */
    public static String MSISDN_ARG = "BUNDLE_ARG_MSISDN";
    public static String NOTIFICATION_ID_ARG = "BUNDLE_ARG_NOTIFICATION_ID";

    /**
     * Resolved from the Koin container when the fragment is constructed; each button click reports
     * a screen event through it.
     */
    private final AnalyticsTracker analytics = KoinJavaComponent.get(AnalyticsTracker.class);

    protected MCareTextView actionText;
    protected MCareButton proceedButton;
    protected MCareButton cancelButton;
    protected String msisdn;
    protected String notificationId;
    /**
     * Loaded in createContent and read by both proceed listeners and the success callback, which
     * call getNotification() on it, so createContent must have run with valid arguments before any
     * button is clicked.
     */
    protected PushNotification notification;

    /**
     * Used when the logged-in user owns the notification's msisdn as a service: it asks the server
     * to select that msisdn through LoginCallable in the home activity task group, so no logout is
     * needed.
     */
    private View.OnClickListener proceedOnPortfolioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analytics.trackScreenEvent(getLogTag(), "change user accept");
            bypassHomeScreen(msisdn, notification);
            ServiceSwitcherRequest request = new ServiceSwitcherRequest(NotificationMsisdnConflictOverlayFragment.this);
            request.setSelectService(msisdn);
            LoginCallable loginCallable =
                    new LoginCallable(NotificationMsisdnConflictOverlayFragment.this, request, true, false);
            ServiceCallTask<UserAccountResponse> task =
                    TaskExecutor.getDefault().submitRequestInGroup(loginCallable, TaskGroup.ACTIVITY_HOME_GROUP);
            task.setResultListener(registerNotificationCallback);
            task.setErrorListener(showResultCallback);
            // The overlay stays, covered by the loading view, while the switch runs: success opens
            // HomeActivity, and an error takes the cover off and shows in the overlay's flipper.
            hideOverlay();
        }
    };
    /**
     * Used when the msisdn is not in the portfolio or nobody is logged in.
     */
    private View.OnClickListener proceedOffPortfolioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analytics.trackScreenEvent(getLogTag(), "change user accept");
            bypassHomeScreen(msisdn, notification);
            // A logged-in user must log out before the notification's user can log in
            if (UserSession.SessionStatus.LOGGED_OUT != Session.getInstance().getLoginStatus()
                    && UserSession.SessionStatus.NEW != Session.getInstance().getLoginStatus()) {
                // HomeActivity gets a "logout" extra, and the notification is stored under the
                // msisdn again here, so this branch stores it whatever its click action, unlike
                // bypassHomeScreen.
                startHomeActivity("logout");
                ModelRegistry.putModel(msisdn, notification);
                AppLogger.logInfo(AppLogger.LogCategory.NOTIFS, "Registered pending notification for msisdn " +
                        notification.getNotification().getClientId() + "; Uri: " + notification.getNotification().getClickAction());
            } else {
                // With no user logged in there is no one to log out, so the overlay just closes
                // when canClose allows it.
                if (canClose()) closeWithMode(AbstractOverlayFragment.CloseMode.TRANSACTION);
                AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Conflict scenario displayed on login screen. Doing nothing");
            }
        }
    };
    /**
     * Success of the service switch: any storing of the notification already happened in
     * bypassHomeScreen before the call, so this only logs and brings HomeActivity back with a
     * goToHomeScreen extra.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> registerNotificationCallback =
            new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse result) {
                    AppLogger.logInfo(AppLogger.LogCategory.NOTIFS, "Registered pending notification for msisdn " +
                            notification.getNotification().getClientId() + "; Uri: " + notification.getNotification().getClickAction());
                    startHomeActivity("goToHomeScreen");
                }
            };
    /**
     * On error, the loading cover comes off and the error is shown in the ViewFlipper that holds
     * this fragment's view, still attached since the overlay stays open while the switch runs.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> showResultCallback =
            new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse result) {
                    hideLoading();
                    // The casts require the host to be an ActivityBase and this fragment's view to
                    // sit directly inside a ViewFlipper; otherwise they throw ClassCastException.
                    UiMessageHelper.showStatusErrorInFlipper((ActivityBase) getActivity(), (ViewFlipper) getView().getParent(), Session.getInstance(), result);
                }
            };

    private View.OnClickListener rejectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            analytics.trackScreenEvent(getLogTag(), "change user reject");
            // The pending state is committed even when canClose then refuses to close the overlay.
            PendingFlag.commitPending();
            if (canClose())
                closeWithMode(AbstractOverlayFragment.CloseMode.TRANSACTION);
        }
    };

    /**
     * Stores the notification and marks PendingFlag only when its click action is empty or lacks
     * the MAIN_HOME label. Example: a click action containing that label leaves both ModelRegistry
     * and PendingFlag untouched and only logs.
     */
    private void bypassHomeScreen(String msisdn, PushNotification notification) {
        if (!TextUtils.isEmpty(notification.getNotification().getClickAction()) &&
                notification.getNotification().getClickAction().contains(LinkDestination.MAIN_HOME.getLabel())) {
            AppLogger.logInfo(AppLogger.LogCategory.NOTIFS, "Main_Home link found in notification. " +
                    "Skipping homepage bypass");
        } else {
            ModelRegistry.putModel(msisdn, notification);
            PendingFlag.markPending();
        }
    }

    /**
     * The action string is used as both extra key and value. SINGLE_TOP with CLEAR_TOP reuses a
     * HomeActivity already on the stack and finishes the activities above it instead of stacking a
     * new one; the leaving screen fades out with no enter animation. Uses getActivity(), so it
     * must run while the fragment is attached.
     */
    private void startHomeActivity(String action) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(action, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Returns true only when some ServiceDetails entry in the session portfolio has a service
     * identifier exactly equal to msisdn; other item types are skipped, and a null portfolio, an
     * empty list or an empty msisdn give false. Example: msisdn "123" matches a service "123" but
     * not "0123".
     */
    private boolean isMsisdnInPortfolio(String msisdn) {
        if (TextUtils.isEmpty(msisdn)) {
            AppLogger.logWarning(AppLogger.LogCategory.NOTIFS, "msisdn provided is null or empty");
            return false;
        }
        Portfolio portfolio = Session.getInstance().getPortfolio();
        if (portfolio != null) {
            List<PortfolioItem> accounts = portfolio.getAllAccountsAndServices(true);
            if (!ListUtils.isEmpty(accounts)) {
                for (PortfolioItem account : accounts) {
                    if (account instanceof ServiceDetails) {
                        if (msisdn.equals(((ServiceDetails) account).getServiceIdentifier())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getLogTag() {
        return NotificationMsisdnConflictOverlayFragment.class.getSimpleName();
    }

    @NonNull
    @Override
    public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_overlay_confilct_message, container, false);
        // Paints the container black behind the overlay; container is dereferenced here, so the
        // fragment must be created inside a parent view.
        container.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.PALETTE_Vodafone_Neutral_Black));
        actionText = (MCareTextView) content.findViewById(R.id.fragment_overlay_conflict_action_text);
        proceedButton = (MCareButton) content.findViewById(R.id.fragment_overlay_conflict_proceed_button);
        cancelButton = (MCareButton) content.findViewById(R.id.fragment_overlay_conflict_cancel_button);

        String actionTextString;
        Bundle args = getArguments();
        // Without arguments msisdn, notificationId and notification stay null, and a null msisdn
        // then counts as not in the portfolio.
        if (null != args) {
            msisdn = args.getString(MSISDN_ARG);
            notificationId = args.getString(NOTIFICATION_ID_ARG);
            notification = KoinJavaComponent.<NotificationRepository>get(NotificationRepository.class).getNotification(PushNotification.class, notificationId);
        }
        boolean isMsisdnInPortfolio = isMsisdnInPortfolio(msisdn);
        // Only a LOGGED_IN session holding the msisdn among its services can switch directly;
        // every other case, including logged-out and new sessions, gets the off-portfolio
        // listener, which checks the status again when clicked.
        if (UserSession.SessionStatus.LOGGED_IN == Session.getInstance().getLoginStatus()) {
            if (isMsisdnInPortfolio) {
                actionTextString = getText("texts.notification.different.user.at.portfolio");
                proceedButton.setOnClickListener(proceedOnPortfolioListener);
            } else {
                actionTextString = getText("texts.notification.different.user.not.portfolio");
                proceedButton.setOnClickListener(proceedOffPortfolioListener);
            }
            AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Notification conflict. Current msisdn: " +
                    Session.getInstance().getMsisdn() + "; notification msisdn: " + msisdn + ".");
        } else {
            actionTextString = getText("texts.notification.different.user.loggedout");
            proceedButton.setOnClickListener(proceedOffPortfolioListener);
            AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Notification conflict. User is logged out; notification msisdn: " +
                    msisdn + ".");
        }

        // The {{number}} placeholder is filled only when an msisdn exists; otherwise the text view
        // keeps what the layout set. Example: "Switch to {{number}}?" with msisdn "123" shows
        // "Switch to 123?".
        if (!TextUtils.isEmpty(msisdn)) {
            actionText.setText(actionTextString.replace("{{number}}", msisdn));
        }

        cancelButton.setOnClickListener(rejectListener);
        // The base overlay's close button and title are hidden, so the user answers through the
        // proceed and cancel buttons.
        closeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        return content;
    }

    /**
     * Returns no title; the title view is hidden in createContent as well.
     */
    @Override
    public String getTitle() {
        return null;
    }
}
