/*
 * Builds and drives the home dashboard screen. onCreateView inflates the layout, looks up its
 * views, four card child fragments and a tray, and picks a wallpaper from the login status. It
 * then wires the click, scroll and pull-to-refresh listeners and fills the user, greeting and
 * last-access text from the Session singleton. onViewCreated fetches activity-scoped view models
 * and observes their live data for the refresh, reset, discovery list, notification count and
 * search-enabled events. A refresh, whether pulled or requested, disables pull-to-refresh and
 * reloads discovery; pulling is re-enabled only when the visibility event reports true.
 */
package com.ixvoza.mCare.ui.fragments;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolix.mva10.framework.tray.TrayFragment;
import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.UdlScreenContext;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.DashboardCardFragment;
import com.ixvoza.mCare.ui.custom.DiscoveryAdapter;
import com.ixvoza.mCare.ui.custom.DiscoveryCampaignsPagerAdapter;
import com.ixvoza.mCare.ui.custom.PullToRefreshScrollView;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.ui.models.DashboardNotificationsViewModel;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.Calendar;

public class MVA10DashboardFragment extends BaseFragment {

    /**
     * Holds the inflated layout root; it stays null until onCreateView runs.
     */
    @Nullable
    private FrameLayout rootView;

    // region Views
    protected PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Layout whose CHANGING transition is switched on in onCreateView, so its size changes are
     * animated.
     */
    protected LinearLayout parallaxContent;

    private MCareTextView welcomeMessage;
    private MCareImageView selectedUserIcon;
    private MCareTextView selectedUserNumber;
    private MCareImageView searchIcon;
    private TextView notificationsIndicator;
    private RelativeLayout notificationsContainer;
    private MCareTextView lastUpdateText;
    private MCareTextView discoveryTitle;
    private RecyclerView discoveryRecyclerView;
    private DiscoveryAdapter discoveryAdapter;
    // endregion

    private DashboardCardFragment topCardFragment;
    private DashboardCardFragment leftCardFragment;
    private DashboardCardFragment rightTopCardFragment;
    private DashboardCardFragment rightBottomCardFragment;
    private TrayFragment trayFragment;

    // region Internal state variables
    @NonNull
    private DashboardViewModel dashboardViewModel;

    /**
     * Assigned only at the end of onViewCreated, yet the campaign callbacks set in onCreateView
     * dereference it, so they rely on the view having been created before any campaign is clicked
     * or dismissed.
     */
    private DashboardNotificationsViewModel discoveryViewModel;

    // endregion

    @NonNull
    protected View.OnScrollChangeListener scrollChangeListener = (View v, int x, int scrollY, int oldX, int oldScrollY) -> {
        // The refresh header's pixel offset is subtracted so that alpha is computed from the
        // content's top rather than from the raw scroll position, which includes the hidden
        // header.
        int corrected = scrollY - pullToRefreshScrollView.getRefreshHeaderOffsetPx();
        float alpha = computeHeaderAlpha(corrected);
        lastUpdateText.setAlpha(alpha);
    };

    @NonNull
    private PullToRefreshScrollView.OnPullToRefreshListener pullToRefreshListener = new PullToRefreshScrollView.OnPullToRefreshListener() {
        @Override
        public void onRefresh() {
            // A user pull follows the same path as a refresh event from the view model.
            refreshDashboard();
        }
    };

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The cast requires the root element of this layout to be a FrameLayout.
        rootView = (FrameLayout) inflater.inflate(R.layout.mva10_fragment_dashboard, container, false);

        pullToRefreshScrollView = rootView.findViewById(R.id.fragment_home_dashboard_pull_to_refresh_scroll_view);
        parallaxContent = rootView.findViewById(R.id.fragment_home_dashboard_parallax_content);
        welcomeMessage = rootView.findViewById(R.id.home_dashboard_voice_of_vodafone_welcome_message);
        selectedUserIcon = rootView.findViewById(R.id.home_dashboard_selected_user_icon);
        selectedUserNumber = rootView.findViewById(R.id.home_dashboard_selected_user_number);
        searchIcon = rootView.findViewById(R.id.home_dashboard_search_icon);
        notificationsIndicator = rootView.findViewById(R.id.home_dashboard_notifications_indicator);
        notificationsContainer = rootView.findViewById(R.id.home_dashboard_notifications_container);
        lastUpdateText = rootView.findViewById(R.id.home_dashboard_last_update_text);
        discoveryTitle = rootView.findViewById(R.id.home_dashboard_discovery_title);

        discoveryRecyclerView = rootView.findViewById(R.id.home_discovery_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        discoveryRecyclerView.setLayoutManager(llm);
        discoveryAdapter = new DiscoveryAdapter(getContext());
        // Each campaign action is forwarded unchanged to the discovery view model: "later"
        // dismisses the product, "more" selects it, and a dismissal marks it viewed.
        discoveryAdapter.setCampaignListener(new DiscoveryCampaignsPagerAdapter.CampaignActionListener() {
            @Override
            public void onLaterClicked(NotificationProduct v) {
                discoveryViewModel.dismissNotification(v);
            }

            @Override
            public void onMoreClicked(NotificationProduct v) {
                discoveryViewModel.selectNotification(v);
            }

            @Override
            public void onCampaignDismissed(NotificationProduct v) {
                discoveryViewModel.markViewed(v);
            }
        });

        discoveryRecyclerView.setAdapter(discoveryAdapter);

        // The cards and the tray are declared in the layout and found by id; the reset observer
        // calls each card without a null check, so all four must be present.
        topCardFragment = (DashboardCardFragment) getChildFragmentManager().findFragmentById(R.id.home_dashboard_top_card);
        leftCardFragment = (DashboardCardFragment) getChildFragmentManager().findFragmentById(R.id.home_dashboard_left_card);
        rightTopCardFragment = (DashboardCardFragment) getChildFragmentManager().findFragmentById(R.id.home_dashboard_right_top_card);
        rightBottomCardFragment = (DashboardCardFragment) getChildFragmentManager().findFragmentById(R.id.home_dashboard_right_bottom_card);
        trayFragment = (TrayFragment) getChildFragmentManager().findFragmentById(R.id.home_dashboard_tray);

        {
            // Initialize backgrounds
            Session session = Session.getInstance();
            // Any status other than logged in gets the default grey wallpaper; a logged-in user
            // gets the wallpaper for their user group and video placeholder icon.
            if (session.getSessionStatus() != UserSession.SessionStatus.LOGGED_IN) {
                WallpaperHelper.setDefaultWallpaper(getContext(), pullToRefreshScrollView, Session.getGreyBackgroundRes(), false, true);
            } else {
                WallpaperHelper.setUserWallpaper(getContext(), pullToRefreshScrollView, session.getUserGroup(), session.getVideoPlaceholderIcon(), false, true);
            }
        }

        // The layout may have no transition set, hence the null check before enabling the CHANGING
        // type.
        if (parallaxContent.getLayoutTransition() != null) {
            parallaxContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        pullToRefreshScrollView.setOnScrollChangeListener(scrollChangeListener);
        pullToRefreshScrollView.setOnPullToRefreshListener(pullToRefreshListener);

        // Each click is held off against double taps, recorded as a click event and then opens the
        // notifications centre through a link.
        notificationsContainer.setOnClickListener(v -> {
            UiExtensionsKt.postDelayedAvoidDoubleClick(v);
            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(
                    AnalyticsTracker2.ScreenEvent.CLICK_EVENT_HOMEPAGE_NOTIFICATIONS));
            Link.fromLinkDescriptor(LinkDestination.NOTIFICATIONS_CENTER_HOME)
                    .navigateFragment(this);
        });

        // The icon starts hidden, and only the search-enabled observer in onViewCreated can make
        // it visible.
        searchIcon.setVisibility(View.GONE);
        searchIcon.setOnClickListener(view -> {
            UiExtensionsKt.postDelayedAvoidDoubleClick(view);
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(
                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OPEN_IN_APP_SEARCH_HOME), this);
            Link.fromLinkDescriptor(LinkDestination.SEARCH_IN_APP).navigateFragment(this);
        });

        // The first fill comes straight from Session; later refreshes and resets repeat only some
        // of these calls.
        updateSelectedUser();
        updateWelcomeMessage();
        updateLastUpdate();

        // Has an effect only in the test environment.
        applyTestContentDescriptions();

        // Track page view: HOMEPAGE
        UdlScreenContext analyticsContext = analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_HOMEPAGE_MVA10);
        analyticsTracker.trackScreen(analyticsContext, this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is fetched here rather than in onCreateView, and every observer below is
        // bound to getViewLifecycleOwner(), so the observers are dropped when the view is
        // destroyed and re-registered when it is recreated.
        // The home screen's view models: HomeActivity posts the search flag, the notification count and products to
        // them, and the card fragments show the cards loaded here.
        dashboardViewModel = org.koin.android.compat.ViewModelCompat.getViewModel(requireActivity(), DashboardViewModel.class);

        // Pulling stays disabled until the visibility event reports true, so the user cannot
        // refresh while the first discovery load is running.
        pullToRefreshScrollView.setPullToRefreshEnabled(false);
        // The shared state is cleared first so that values left over from an earlier view are not
        // observed before the new load.
        dashboardViewModel.clearState();
        dashboardViewModel.loadDiscovery(this);

        // A true value ends the spinner and allows pulling again; it is the only place where
        // pull-to-refresh is re-enabled.
        dashboardViewModel.getSvaVisibilityEvent().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean && pullToRefreshScrollView != null) {
                pullToRefreshScrollView.finishRefresh();
                pullToRefreshScrollView.setPullToRefreshEnabled(true);
            }
        });

        // An event is ignored while a refresh is already running or pulling is disabled, so
        // refreshDashboard never overlaps with itself.
        dashboardViewModel.getRefreshEvent().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean && (pullToRefreshScrollView != null)
                    && (!pullToRefreshScrollView.isRefreshing()) && pullToRefreshScrollView.canPullToRefresh()) {
                refreshDashboard();
            }
        });

        // A reset detaches the observers of all four cards, redraws the user row, hides the
        // discovery and notification areas, refreshes the last-access text and reloads the user
        // wallpaper.
        dashboardViewModel.getResetEvent().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                topCardFragment.clearObserver();
                leftCardFragment.clearObserver();
                rightTopCardFragment.clearObserver();
                rightBottomCardFragment.clearObserver();
                updateSelectedUser();
                discoveryTitle.setVisibility(View.GONE);
                discoveryRecyclerView.setVisibility(View.GONE);

                updateLastUpdate();
                notificationsContainer.setVisibility(View.GONE);
                // Same call as in onCreateView but with the fourth argument set to true.
                WallpaperHelper.setUserWallpaper(getContext(), pullToRefreshScrollView, Session.getInstance().getUserGroup(), Session.getInstance().getVideoPlaceholderIcon(), true, true);
            }
        });

        dashboardViewModel.getDiscoveryList().observe(getViewLifecycleOwner(), items -> {
            // The title is hidden whenever ListUtils reports the list empty; the adapter then
            // receives the list as is.
            discoveryTitle.setVisibility(ListUtils.isEmpty(items) ? View.GONE: View.VISIBLE);
            if (discoveryAdapter != null)
                discoveryAdapter.submitList(items);
        });
        // A null count hides the whole notifications button, while a count of zero keeps the
        // button but hides the badge; for example, a count of 3 shows the button with a badge
        // reading "3".
        dashboardViewModel.getNotificationCount().observe(getViewLifecycleOwner(), integer -> {
            if (integer == null) {
                if (notificationsContainer != null) {
                    notificationsContainer.setVisibility(View.GONE);
                }
            } else {
                if (notificationsContainer != null) {
                    notificationsContainer.setVisibility(View.VISIBLE);
                }

                if (notificationsIndicator != null) {
                    if (integer == 0) {
                        // INVISIBLE rather than GONE keeps the badge's space, so the bell does not
                        // shift when the count changes.
                        notificationsIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        notificationsIndicator.setVisibility(View.VISIBLE);
                        notificationsIndicator.setText(Integer.toString(integer));
                    }
                }
            }
        });

        // The value is unboxed directly, so the observer depends on the live data never posting
        // null.
        dashboardViewModel.getSearchEnabled().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.GONE);
            }
        });

        // Obtained from the activity's scope, so this fragment shares the instance with any other
        // screen in the same activity.
        discoveryViewModel = org.koin.android.compat.ViewModelCompat.getViewModel(requireActivity(), DashboardNotificationsViewModel.class);
    }

    /**
     * Reloads discovery through the view model and refreshes the greeting and last-access text
     * from Session; the selected user row is left unchanged.
     */
    private void refreshDashboard() {
        AppLogger.logVerbose(AppLogger.LogCategory.UI, "refresh()");
        // Disabled before the reload begins; the visibility event turns it back on when loading
        // finishes.
        pullToRefreshScrollView.setPullToRefreshEnabled(false);
        dashboardViewModel.refreshDiscovery(this);

        updateWelcomeMessage();
        updateLastUpdate();

    }

    /**
     * Shows the account number from Session and the icon chosen by getUserIconRes.
     */
    private void updateSelectedUser() {
        Session session = Session.getInstance();
        selectedUserNumber.setText(session.getUserAccountNumber());
        selectedUserIcon.setImageDrawableById(getContext(), getUserIconRes(session));
    }

    private void updateLastUpdate() {
        Session session = Session.getInstance();

        if (session.getLastAccessInfo() != null) {
            String lastAccessText = session.getLastAccessInfo().toString();
            // The stored last-access info is rendered as HTML, so any markup in its toString
            // output is styled rather than displayed.
            lastUpdateText.setText(Html.fromHtml(lastAccessText));
            lastUpdateText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's height, so the layout does not jump
            // when the info appears later.
            lastUpdateText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the greeting from the device's local hour and the first name, which falls back to an
     * empty string when the login details are null or the name fails validation.
     */
    private void updateWelcomeMessage() {
        Session session = Session.getInstance();

        @Nullable String firstNameRaw = (session.getLoginDetails() != null) ?
                session.getLoginDetails().getFirstName() : null;

        // We need a default value even if the name is not set
        @Nullable String firstName = ValidationUtils.isValidFirstName(firstNameRaw) ? firstNameRaw : "";
        firstName = (firstName != null) ? firstName : "";

        // Define the welcome message: it depends on the time of day
        Calendar c = Calendar.getInstance();
        // Hours fall into three bands: 6 to 11 gives the morning text, 12 to 18 the afternoon
        // text, and 19 to 5 the evening text; at 14:30, for example, the hour is 14 and the
        // afternoon text is used.
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        String text;
        if (hourOfDay >= 6 && hourOfDay < 12) {
            text = StringUtils.getText("texts.mva10.dashboard.voiceofvodafone.morning");
        } else if (hourOfDay >= 12 && hourOfDay < 19) {
            text = StringUtils.getText("texts.mva10.dashboard.voiceofvodafone.afternoon");
        } else {
            text = StringUtils.getText("texts.mva10.dashboard.voiceofvodafone.evening");
        }

        // Each "<<name>>" placeholder is replaced by the first name; with an empty name the
        // placeholder is simply removed.
        text = text.replace("<<name>>", firstName);
        welcomeMessage.setText(text);
    }

    /**
     * Back presses are delegated to the tray; without a tray it returns false, leaving the caller
     * to handle back.
     */
    @Override
    public boolean onBackPressed() {
        return (trayFragment != null) ? trayFragment.onBackPressed() : false;

    }

    // region Utility Methods

    private int getUserIconRes(Session session) {
        @DrawableRes int iconRes;
        // The checks run in priority order: account context, then fixed service, then mobile
        // broadband, and any other service type gets the mobile icon.
        if (session.isAccountContext()) {
            iconRes = R.drawable.ic_account;
        } else if (session.isFixedServiceContext()) {
            iconRes = R.drawable.ic_fixed_service;
        } else if (session.getCurrentServiceType() == ServiceType.MOBILE_BROADBAND) {
            iconRes = R.drawable.ic_blm;
        } else {
            iconRes = (session.getCurrentServiceType() == ServiceType.MOBILE) ? R.drawable.ic_mobile : R.drawable.ic_mobile;
        }

        return iconRes;
    }

    private float computeHeaderAlpha(int scrollY) {
        // Pixels are converted to dp with the system display density, so the fade distance is the
        // same on every screen; the dp value is then multiplied by 4.
        float scrollYdp = scrollY / Resources.getSystem().getDisplayMetrics().density;
        float alpha = 4 * scrollYdp;

        // Compensate for extra over-scrolling
        if (alpha < -5f && alpha >= -220f) {
            // Between -5 and -220 the value is mapped linearly from about 0.98 down to 0; for
            // example, -60 px at density 2 gives -30 dp, then -120, then 100/220, which is about
            // 0.45.
            alpha = (alpha + 220f) / 220f;
        } else if (alpha < -220f) {
            // Beyond 55 dp of over-scroll (220/4) the label is fully transparent.
            alpha = 0f;
        } else {
            // Any value of -5 or above, including every normal downward scroll, keeps the label
            // fully opaque.
            alpha = 1f;
        }

        return alpha;
    }

    /**
     * Fixed content descriptions give UI tests stable handles on these three views; in other
     * environments they are left unset.
     */
    private void applyTestContentDescriptions() {
        if (Defaults.IS_TEST_ENVIROMENT) {
            welcomeMessage.setContentDescription("welcome_message");
            lastUpdateText.setContentDescription("last_access");
            selectedUserNumber.setContentDescription("msisdn");
        }
    }

    // endregion
}
