package com.ixvoza.mCare.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.ModelRegistry;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.ShowPageRemoteCommand;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.types.SupportTab;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.custom.ExpandableNotificationView;
import com.ixvoza.mCare.ui.custom.HomeSupportOrbView;
import com.ixvoza.mCare.ui.custom.InternalNotificationView;
import com.ixvoza.mCare.ui.custom.ParallaxRecyclerScrollView;
import com.ixvoza.mCare.ui.delegate.FormDelegate;
import com.ixvoza.mCare.ui.delegate.NotificationDelegate;
import com.ixvoza.mCare.ui.delegate.SubmitDelegate;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.ui.models.PushNotificationViewModel;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.TimerRunner;
import com.ixvoza.mCare.utils.arch.ConsumableValue;
import com.ixvoza.mCare.utils.debug.AppLogger;

/**
 * <p/>
 * Base fragment for the menu screens.
 * The fragment is composed of...
 * -A scroll view holding the menu rows
 * -A FrameLayout which contains the scroll view
 * -A ViewFlipper, which is over the content layout, to contain SupportPopupFragment and other overlays
 * -A FrameLayout to contain the root view of this fragment
 * -An InternalNotification view and a Qualtrics ExpandableNotification view
 */

public abstract class AbstractMenuFragment extends BaseFragment implements

        Marker2,
        NotificationDelegate,
        FormDelegate,
        SubmitDelegate {

    /**
     * the initial delay before the support orb is shown
     */

    protected final static long supportInitialDelayMs;
    /**
     * the delay before the support orb comes back into view after scrolling
     */
    protected final static long supportReappearDelayMs;
    protected ViewFlipper overlayFlipper;
    protected FrameLayout contentFrame;
    protected FrameLayout rootFrame;
    protected InternalNotificationView internalNotificationView;
    protected ExpandableNotificationView qualtricsNotificationView;
    /**
     * Assigned in onViewCreated; null before that.
     */
    protected PushNotificationViewModel menuViewModel;
    /**
     * scroll view containing the menu rows
     */
    protected ParallaxRecyclerScrollView recyclerView;
    protected View stickyButtonHolder;
    /**
     * view to support help orb
     */

    protected HomeSupportOrbView supportOrbView;
    /**
     * the back icon of the top navigation
     */
    protected View backIcon;
    protected View footerView;
    protected ViewStub footerViewStub;
    // click listener for the back button
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // go back to the previous fragment
            onBackIconClick();
        }
    };
    /**
     * timer that brings the support orb into view
     */
    protected TimerRunner supportTimer;
    /**
     * Set on the orb only when pageModel and its support settings are non-null, so this listener
     * can read pageModel without checking it for null.
     */
    protected View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Disabled so repeated taps cannot attach several popups. It is enabled again only by
            // the finish callback below; if that callback never fires, the orb stays disabled.
            view.setEnabled(false);

            eventTracker.trackScreenEvent(getScreenName(), "assistance");
            analyticsTracker.trackClick(
                    analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_OPEN_HELP_BALLON), AbstractMenuFragment.this);
            // create the support popup fragment
            Bundle bundle = new Bundle();
            bundle.putInt("BUTTON_RES_ID", view.getId());
            bundle.putString("TITLE", "FAQs");

            if (pageModel.getTwentyFourSevenSupport() != null) {
                if (pageModel.getTwentyFourSevenSupport().getDefaultTabEnum() != null
                        && pageModel.getTwentyFourSevenSupport().getDefaultTabEnum() != SupportTab._UNKNOWN) {
                    // Sent as an ordinal, so the reader must decode it against the same SupportTab
                    // order. Reordering the enum changes which tab opens. Null and _UNKNOWN are
                    // left out, so the popup falls back to its own default.
                    bundle.putInt("SUPPORT_DEFAULT_TAB", pageModel.getTwentyFourSevenSupport().getDefaultTabEnum().ordinal());
                }
                // Empty values are left out rather than sent as empty strings, so the popup sees
                // the key as absent.
                if (!StringUtils.isEmpty(pageModel.getTwentyFourSevenSupport().getFaqUrl())) {
                    bundle.putString("SUPPORT_DEFAULT_URL", pageModel.getTwentyFourSevenSupport().getFaqUrl());
                }
                if (!StringUtils.isEmpty(pageModel.getTwentyFourSevenSupport().getIvrCall())) {
                    bundle.putString("SUPPORT_CALL_NUMBER", pageModel.getTwentyFourSevenSupport().getIvrCall());
                }
                if (!StringUtils.isEmpty(pageModel.getTwentyFourSevenSupport().getIvrCampaign())) {
                    bundle.putString("SUPPORT_IVR_CAMPAIGN", pageModel.getTwentyFourSevenSupport().getIvrCampaign());
                }
            }

            // The host activity must be an ActivityBase; the cast fails for any other host.
            SupportPopupFragment supportPopupFragment = new SupportPopupFragment();
            supportPopupFragment.setArguments(bundle);

            // animate it in the overlay-flipper
            ((ActivityBase) getActivity()).attachFragmentWithCallback(overlayFlipper, supportPopupFragment, null, 0, 0, false,
                    new ActivityBase.FinishCallback() {
                        @Override
                        public void onFinish() {
                            view.setEnabled(true);
                        }
                    });
        }
    };
    /**
     * Null when the fragment has no link context or the context has no page model.
     */
    protected MenuEntry pageModel;
    /**
     * the listener hiding the support orb while the menu is scrolled
     */
    protected RecyclerScrollView.OnScrollChangeListener scrollListener = new RecyclerScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChanged(RecyclerScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            // hide the support button
            supportOrbView.startExitAnimation();

            // schedule to bring it back after
            supportTimer.schedule(supportReappearDelayMs);
        }
    };

    static {
        // Runs once when the class loads, so the application instance must already exist. Both
        // delays then stay fixed for the life of the process.
        Resources res = MCareApplication.getInstance().getResources();
        supportInitialDelayMs = res.getInteger(R.integer.tm_support_button_initial_delay_ms);
        supportReappearDelayMs = res.getInteger(R.integer.tm_support_button_reappear_delay_ms);
    }

    @Override
    public void showLoading() {

        FrameLayout loadingBar = contentFrame;
        // The loading state is prepared before it is shown over the content frame.
        prepareLoading();
        showLoadingOn(loadingBar);
    }

    /**
     * sets the background image of the custom scroll-view
     */

    protected void applyWallpaper() {

        Session session = Session.getInstance();

        // The default wallpaper is set first so the user's wallpaper, applied next, overrides it
        // when present.
        WallpaperHelper.setDefaultWallpaper(getContext(), recyclerView, session.getHomeBackgroundIcon(), false, false);
        // apply the user's wallpaper

        WallpaperHelper.setUserWallpaper(getContext(), recyclerView, session.getUserGroup(), session.getHomeBackgroundIcon(), false, false);
    }

    /**
     * Returns the overlay flipper; null until onCreateView has run.
     */
    public final ViewFlipper getOverlayFlipper() {
        return overlayFlipper;
    }

    public void hideLoadingOnContent() {
        FrameLayout loadingBar = contentFrame;
        hideLoadingOn(loadingBar);
    }

    @Override
    public void onSubmit(@Nullable final String topText, @Nullable final String bottomText, @Nullable final String url,
                         @Nullable final Boolean showInvite) {

        AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "Displaying Show-Page Remote Command on ReactActivity");

        final Bundle bundle = new Bundle();
        bundle.putString(BrowserActivity.titleKey, getText("texts.webviews.showpage"));
        bundle.putString(BrowserActivity.urlKey, url);

        // either show an invite notification first, or open the page right away
        if (Boolean.TRUE.equals(showInvite)) {
            // The invite is shown on a later message. The page opens only when the notification is
            // clicked.
            new Handler().post(new ShowPageRunnable(this, topText, bottomText, url, bundle));
        } else {

            AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "showInvite:" + showInvite + ", processing the Show Page URL: " + url);
            // Without an invite, the page opens right away with the browser title and url bundle.
            ShowPageRemoteCommand.LinkLauncher.INSTANCE.launch((ActivityBase) getActivity(), url, bundle);
        }
    }

    /**
     * inflates the top navigation and wires the back icon
     */

    protected void inflateTopNavigation(LayoutInflater inflater, RecyclerScrollView recycler, @Nullable Bundle savedInstanceState) {

        // Inflates into the recyclerView field, not the recycler parameter, so that field must be
        // assigned first; onCreateView does this before calling here.
        inflater.inflate(R.layout.fragment_menu_top_navigation, recyclerView, true);

        // get the top navigation elements (the inflated layout is held as a row of the list)
        backIcon = recyclerView.findViewByRowViewId(R.id.fragment_menu_back_icon);

        // setup buttons event listeners
        backIcon.setOnClickListener(backClickListener);
    }

    @Override
    public void hideLoading() {
        FrameLayout loadingBar = contentFrame;
        hideLoadingOn(loadingBar);
    }

    /**
     * handles the back icon click
     */

    protected void onBackIconClick() {
        // forward the callback to the parent activity
        getActivity().onBackPressed();
    }

    @Override
    public void setBusy(final boolean busy) {

        // Posted to the looper of the calling thread, so the change runs after the current
        // message. The null check covers calls made before the view exists.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (internalNotificationView != null) {
                    internalNotificationView.hide(busy);
                } else {
                    AppLogger.logError(AppLogger.LogCategory.UI, "mInternalNotificationView is null!");
                }
            }
        });
    }

    public void showContentFrame() {

        FrameLayout loadingBar = contentFrame;
        finishLoadingOn(loadingBar);
    }

    @Override
    public void setEnabled(final boolean enabled) {

        // Posted and null-checked for the same reasons as setBusy.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (qualtricsNotificationView != null) {
                    qualtricsNotificationView.hide(enabled);
                } else {
                    AppLogger.logError(AppLogger.LogCategory.UI, "mQualtricsNotificationView is null!");
                }
            }
        });
    }

    @LayoutRes
    protected int getLoginIdentifier() {
        // Zero means no footer layout, so the stub is not inflated. Subclasses return a layout
        // resource to get a footerView.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Session.getInstance();

        // inflate the content view with this fragment
        rootFrame = (FrameLayout) inflater.inflate(R.layout.fragment_menu, container, false);

        // All later lookups except the sticky button holder search the content frame, so those
        // views must be inside it.
        contentFrame = (FrameLayout) rootFrame.findViewById(R.id.fragment_menu_content);

        // find the custom view holder
        recyclerView = (ParallaxRecyclerScrollView) contentFrame.findViewById(R.id.fragment_menu_recycler_view);

        supportOrbView = (HomeSupportOrbView) contentFrame.findViewById(R.id.fragment_menu_support_button);

        overlayFlipper = (ViewFlipper) contentFrame.findViewById(R.id.fragment_menu_overlay);

        // hide the support button before the animation starts
        supportOrbView.setVisibility(View.INVISIBLE);

        // hide the sticky button view
        stickyButtonHolder = rootFrame.findViewById(R.id.stickyButtonHolder);

        // Hidden by default; subclasses that need the sticky button must make it visible.
        stickyButtonHolder.setVisibility(View.GONE);

        // inflate the top navigation
        inflateTopNavigation(inflater, recyclerView, savedInstanceState);

        // get the notification view
        qualtricsNotificationView = (ExpandableNotificationView) contentFrame.findViewById(R.id.fragment_menu_qualtrics_notification);

        // tag the view with the screen name
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, getScreenName());

        internalNotificationView = (InternalNotificationView) contentFrame.findViewById(R.id.fragment_menu_internal_notification);

        footerViewStub = (ViewStub) contentFrame.findViewById(R.id.fragment_menu_footer_view_stub);

        int identifier = getLoginIdentifier();

        // A ViewStub can be inflated only once, and its layout must be set before inflate;
        // footerView stays null when the identifier is 0.
        if (identifier != 0) {
            footerViewStub.setLayoutResource(identifier);
            footerView = footerViewStub.inflate();
        }

        // set the card holder background
        applyWallpaper();

        // Called after the top navigation and the optional stub footer, so those views already
        // exist when subclasses add their rows.
        inflateFooter(inflater, recyclerView, savedInstanceState);

        // get the link context from the fragment
        LinkContext linkContext = LinkContext.fromFragment(this);

        // The orb is GONE in every case except when a page model with enabled support is present.
        if (linkContext != null) {
            pageModel = linkContext.getPageModel();

            if (pageModel != null) {
                if (pageModel.getTwentyFourSevenSupport() != null && pageModel.getTwentyFourSevenSupport().isSupportEnabled()) {
                    // schedule and animate the intro animation for the support button
                    supportTimer = new TimerRunner(new Runnable() {
                        @Override
                        public void run() {
                            supportOrbView.startIntroAnimation();
                        }
                    }, true);

                    // set and animate, with an initial delay
                    supportOrbView.setOnOpenSupportClickListener(supportClickListener);
                    // The first intro waits supportInitialDelayMs; scrolling later reschedules the
                    // same timer.
                    supportTimer.schedule(supportInitialDelayMs);

                    // hide the support button while scrolling
                    recyclerView.setOnScrollChangeListener(scrollListener);
                }
                // hide if the model has been received, but the support is not enabled or has not been received
                else {
                    supportOrbView.setVisibility(View.GONE);
                }
            }
            // hide if the model has not been received
            else {
                supportOrbView.setVisibility(View.GONE);
            }
        } else {
            // hide if the model has not been received
            supportOrbView.setVisibility(View.GONE);
        }
        return rootFrame;
    }

    /**
     * Subclasses must call through here, or the MSISDN conflict observer is never registered.
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuViewModel = org.koin.android.compat.ViewModelCompat.getViewModel(this, PushNotificationViewModel.class);
        //Observer for MSISDN conflicts
        menuViewModel.getResult().observe(getViewLifecycleOwner(), new Observer<ConsumableValue<PushNotification>>() {
            @Override
            public void onChanged(ConsumableValue<PushNotification> consumableValue) {
                // Only a non-null consumed notification opens the conflict overlay.
                PushNotification notification = consumableValue.consume();
                if (notification != null) {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna show conflict scenario. notificationMsisdn[" + notification.getAction().getPnUserID()
                            + "] notificationId[" + notification.getId() + "]");

                    Bundle bundle = new Bundle();
                    bundle.putString(NotificationMsisdnConflictOverlayFragment.MSISDN_ARG, notification.getAction().getPnUserID());
                    bundle.putString(NotificationMsisdnConflictOverlayFragment.NOTIFICATION_ID_ARG, notification.getId());
                    Link.fromLinkDescriptor(LinkDestination.NOTIFICATION_MSISDN_CONFLICT).navigateInFlipperWithBundle(
                            (ActivityBase) getActivity(), overlayFlipper, bundle
                    );
                    // Registered under the notification's user id, the same value passed to the
                    // overlay as MSISDN_ARG, so that id works as the lookup key.
                    ModelRegistry.putModel(notification.getAction().getPnUserID(), notification);
                }

            }
        });

    }

    /**
     * Called from onCreateView after the top navigation, wallpaper and optional footer stub are in
     * place.
     */
    protected abstract void inflateFooter(LayoutInflater inflater, RecyclerScrollView recycler, @Nullable Bundle savedInstanceState);

    @Override
    public void onFormSubmitted(final String topText, final String bottomText, final String url) {

        // show the qualtrics notification
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (qualtricsNotificationView != null) {

                    qualtricsNotificationView.setTopText(topText);
                    // Bottom text is parsed as HTML, while top text is set as plain text.
                    qualtricsNotificationView.setBottomText(Html.fromHtml(bottomText));
                    // Replaces any earlier listener, so a click opens the url from the latest
                    // submission.
                    qualtricsNotificationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLogger.logDebug(AppLogger.LogCategory.UI, "Qualtrics clicked");
                            final Bundle bundle = new Bundle();
                            bundle.putString(BrowserActivity.titleKey, getText("texts.webviews.qualtrics"));
                            bundle.putString(BrowserActivity.urlKey, url);
                            Link.fromLinkDescriptor(LinkDestination.BROWSER).navigateWithBundleFlag((ActivityBase) getActivity(),
                                    bundle, false);
                        }
                    });
                    qualtricsNotificationView.show(true);
                } else {
                    AppLogger.logError(AppLogger.LogCategory.UI, "mQualtricsNotificationView is null!");
                }
            }
        });
    }

    @Override
    public void showNotification(final String topText, final InternalNotificationView.NotificationType type, final InternalNotificationView.NotificationStatus status) {

        // show the internal notification

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                if (internalNotificationView != null) {

                    internalNotificationView.setTopText(topText);
                    internalNotificationView.setNotificationType(type);
                    internalNotificationView.setNotificationStatus(status);
                    internalNotificationView.show(true);
                } else {
                    AppLogger.logError(AppLogger.LogCategory.UI, "mInternalNotificationView is null!");
                }
            }
        });
    }

    /**
     * shows the show-page invite notification, opening the page when it is clicked
     */

    protected static class ShowPageRunnable implements Runnable {

        /**
         * A static class with an explicit fragment reference, used when the invite is posted.
         */
        final AbstractMenuFragment fragment;
        final String topText;
        final String bottomText;
        final String url;
        final Bundle bundle;

        ShowPageRunnable(final AbstractMenuFragment fragment, final String topText, final String bottomText,
                         final String url, final Bundle bundle) {
            this.fragment = fragment;
            this.topText = topText;
            this.bottomText = bottomText;
            this.url = url;
            this.bundle = bundle;
        }

        @Override
        public void run() {

            if (fragment.qualtricsNotificationView != null) {

                fragment.qualtricsNotificationView.setTopText(topText);
                fragment.qualtricsNotificationView.setBottomText(Html.fromHtml(bottomText));
                // The listener reaches the fragment and the url through this runnable, and looks
                // up the activity only when clicked.
                fragment.qualtricsNotificationView.setOnClickListener(new ShowPageClickListener(this));
                fragment.qualtricsNotificationView.show(true);
            } else {
                AppLogger.logError(AppLogger.LogCategory.SHOW_PAGE, "notification view is null!");
            }
        }

        static class ShowPageClickListener implements View.OnClickListener {
            private final ShowPageRunnable runnable;

            ShowPageClickListener(ShowPageRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onClick(View v) {
                AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "Show-page clicked");
                ShowPageRemoteCommand.LinkLauncher.INSTANCE.launch((ActivityBase) runnable.fragment.getActivity(), runnable.url, runnable.bundle);
            }
        }
    }

    /**
     * The name the menu screens call to show their loading state.
     */
    public void showLoader() {
        showLoading();
    }

    /**
     * The name the menu screens call to hide their loading state.
     */
    public void hideLoader() {
        hideLoading();
    }
}
