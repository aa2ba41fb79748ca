/*
 * Hosts one BaseFragment chosen at runtime by class name, inside a ViewFlipper wrapped by a
 * NotificationsNudgeLayout. start() packs the fragment class and the MenuEntry into the intent,
 * and onCreate() creates and attaches that fragment by reflection. The delegate interfaces forward
 * form, notification, submit and click events to fragments. A back press walks a fixed chain from
 * nudges to overlays to flipper pops before the activity finishes. Push notifications from
 * NotificationViewModel appear as nudges, and acting on one hands its link to HomeActivity.
 */
package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.custom.InternalNotificationView;
import com.ixvoza.mCare.ui.custom.NotificationsNudgeLayout;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.delegate.FormDelegate;
import com.ixvoza.mCare.ui.delegate.NotificationDelegate;
import com.ixvoza.mCare.ui.delegate.RetryDelegate;
import com.ixvoza.mCare.ui.delegate.SubmitDelegate;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;
import com.ixvoza.mCare.ui.models.NotificationViewModel;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.arch.ConsumableValue;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import org.koin.android.compat.ViewModelCompat;

import java.util.LinkedList;
import java.util.List;

public class MenuActivity extends ActivityBase implements RetryDelegate,
        NotificationDelegate, FormDelegate, ClickDelegate,
        DefaultHardwareBackBtnHandler, SubmitDelegate {

    /**
     * Root fragment created in onCreate. The form, notification and submit delegates forward to
     * it, whereas the click delegates forward to whichever fragment is currently on top.
     */
    private BaseFragment fragment;

    protected ViewFlipper viewFlipper;
    private NotificationsNudgeLayout nudgeLayout;
    /**
     * This is assigned after the nudge listener is installed, so the listener checks it for null.
     */
    private NotificationViewModel viewModel;

    /**
     * The caller's parameters bundle is modified in place: it gains "FragmentClass" (the fully
     * qualified name that onCreate reads back) and "menuEntry". Passing null gets a fresh bundle
     * instead. The slide animations set here are reversed when back finishes the activity.
     */
    public static void start(Activity activity, MenuEntry menuEntry, Class classTemplate, Bundle parameters) {

        Intent intent = new Intent(activity, MenuActivity.class);


        if (parameters == null) {
            parameters = new Bundle();
        }

        parameters.putString("FragmentClass", classTemplate.getName());
        parameters.putParcelable("menuEntry", menuEntry);

        intent.putExtras(parameters);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onPrimaryClick() {

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof ClickDelegate) {
            ((ClickDelegate) currentFragment).onPrimaryClick();
        }
    }

    @Override
    public void onSecondaryClick() {

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof ClickDelegate) {
            ((ClickDelegate) currentFragment).onSecondaryClick();
        }
    }


    @Override
    public void setBusy(boolean busy) {
        if (fragment instanceof NotificationDelegate) {
            AppLogger.logDebug(LogCategory.UI, "Attempting to close Internal Notification on MenuActivity");
            ((NotificationDelegate) fragment).setBusy(busy);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (fragment instanceof FormDelegate) {
            AppLogger.logDebug(LogCategory.QUALTRCS, "Attempting to close Qualtrics on MenuActivity");
            ((FormDelegate) fragment).setEnabled(enabled);
        }
    }

    @Override
    public void onRetry() {
        // Retry does nothing unless the user is logged in. When logged in, it brings back
        // HomeActivity with CLEAR_TOP and SINGLE_TOP, which removes activities above an existing
        // HomeActivity instead of creating a new one, and passes a "deeplink" extra.
        if (Session.getInstance().getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {
            Intent in = new Intent(this, HomeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra("deeplink", "open deeplink");
            startActivity(in);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when it does not handle back itself. It goes straight to the
        // platform behaviour, skipping this class's own back-press chain.
        super.onBackPressed();
    }

    @Nullable
    public Fragment getCurrentFragment() {
        // peekLast returns null on an empty list, so the getLast call below cannot throw
        // NoSuchElementException.
        LinkedList<Fragment> fragments = getFragments(viewFlipper);
        if (fragments == null || fragments.peekLast() == null) {
            return null;
        }
        return fragments.getLast();
    }


    @Override
    public void onBackPressed() {

        // The order of checks matters. First a visible nudge is dismissed, only the first one per
        // press. Then an overlay fragment closes. Then a menu fragment pops its overlay flipper,
        // or the main flipper if that first pop returns false. Next a BaseFragment may consume the
        // press. Only after all of these does the activity finish.
        List<View> views = nudgeLayout.getCurrentViews();

        if (!ListUtils.isEmpty(views)) {
            nudgeLayout.removeNudge(views.get(0));
            // Dismissing a nudge logs "go back" but keeps the activity open.
            analyticsLogger.trackScreenEvent(getAnalyticsPageName(), "go back");
        } else if (getCurrentFragment() instanceof AbstractOverlayFragment) {
            ((AbstractOverlayFragment) getCurrentFragment()).closeWithDefault();
            return;
        } else if (getCurrentFragment() instanceof AbstractMenuFragment) {
            if (!popFragment(((AbstractMenuFragment) getCurrentFragment()).getOverlayFlipper(), 0, R.anim.fade_out, true)) {
                popFragment(viewFlipper, 0, 0, true);
            }
        } else if (getCurrentFragment() instanceof BaseFragment && ((BaseFragment) getCurrentFragment()).onBackPressed()) {
            return;
        } else {
            analyticsLogger.trackScreenEvent(getAnalyticsPageName(), "go back");
            // Reverses the slide-in animation used by start().
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a logged-in session, for example after the process is recreated, the activity
        // finishes and reopens HomeActivity. Returning here leaves nudgeLayout, viewFlipper and
        // fragment unset.
        if (Session.getInstance().getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
            finish();
            Intent in = new Intent(this, HomeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
            AppLogger.logInfo(LogCategory.UI, "Activity recreated without valid session, redirects to HomeActivity for reboot");
            return;
        }
        // On API 23 and above, the translucent status bar flag is cleared and the bar is drawn in
        // the palette's white.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.PALETTE_Vodafone_Neutral_White));
        }
        this.getWindow().setBackgroundDrawableResource(R.drawable.background_drawable);

        Bundle bundle = getIntent().getExtras();
        String fragmentClassName = null;
        Class fragmentClass = null;

        if (bundle != null) {
            fragmentClassName = bundle.getString("FragmentClass");
            MenuEntry menuEntry = bundle.getParcelable("menuEntry");

            if (menuEntry != null) {
                this.setMenuEntry(menuEntry);
            }
        }

        try {
            // Resolves the name stored by start(). An unknown name is printed and leaves
            // fragmentClass null, which then fails the check below.
            fragmentClass = Class.forName(fragmentClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Only BaseFragment subclasses are accepted; anything else throws IllegalArgumentException
        // and aborts creation.
        if (fragmentClass != null && BaseFragment.class.isAssignableFrom(fragmentClass)) {
            nudgeLayout = new NotificationsNudgeLayout(this);

            viewFlipper = new ViewFlipper(this);
            viewFlipper.setId(R.id.id_activity_menu_view_flipper);

            // Index -1 appends the flipper as a child that fills the whole nudge layout.
            nudgeLayout.addView(viewFlipper, -1, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            setContentView(nudgeLayout);

            try {
                // The fragment is created through its public no-argument constructor and attached
                // with the whole intent extras bundle. If instantiation fails, the error is
                // logged, fragment stays null and the flipper stays empty.
                fragment = (BaseFragment) fragmentClass.newInstance();
                attachFragment(viewFlipper, fragment, bundle, 0, 0, true);
                AppLogger.logInfo(LogCategory.UI, "Opening menu activity " + "[Menu: " + fragmentClass.getSimpleName() + "]...");
            } catch (InstantiationException e) {
                AppLogger.logErrorWithThrowable(LogCategory.UI, "Could not instantiate fragment", e);
            } catch (IllegalAccessException e) {
                AppLogger.logErrorWithThrowable(LogCategory.UI, "Could not instantiate fragment", e);
            }
        } else {
            throw new IllegalArgumentException("Invalid MCareFragment class specified " + "[Class: " + fragmentClass + "]. " + "Did you set the parameter EXTRA_FRAGMENT_CLASS correctly on your intent?");
        }
        // Closing a nudge marks its notification as read. Acting on a nudge also marks it read,
        // stores the link as DeepLinkManager's pending link, and brings HomeActivity forward with
        // the destination and page_name "nudge". The navigation therefore happens in HomeActivity,
        // not here.
        nudgeLayout.setOnActionsListener(new NotificationsNudgeLayout.OnActionsListener() {
            @Override
            public void onNotificationClosed(PushNotification notification) {
                if (viewModel != null) {
                    viewModel.markAsRead(notification);
                }
            }

            @Override
            public void onNotificationAction(PushNotification notification, Link link) {
                if (viewModel != null) {
                    viewModel.markAsRead(notification);
                }
                DeepLinkManager.setPendingLink(Uri.parse(link.getDestination()));

                Intent intent = new Intent(MenuActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deeplink", link.getDestination());
                intent.putExtra("page_name", "nudge");
                startActivity(intent);
            }
        });

        viewModel = ViewModelCompat.getViewModel(this, NotificationViewModel.class);
        // The observer is bound to this activity's lifecycle. A null result from consume() adds no
        // nudge.
        viewModel.getNotificationState().observe(this, new Observer<ConsumableValue<PushNotification>>() {
            @Override
            public void onChanged(ConsumableValue<PushNotification> pushNotificationConsumableValue) {
                if (nudgeLayout != null) {
                    PushNotification notification = pushNotificationConsumableValue.consume();
                    if (notification != null) {
                        nudgeLayout.addNotification(notification);
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        // Before the activity stops, tells the root fragment to disable its form and leave the
        // busy state.
        setEnabled(false);
        setBusy(false);
        super.onStop();
    }

    @Override
    public void onFormSubmitted(String msisdn, String emailAddress, String eventName) {
        if (fragment instanceof FormDelegate) {
            AppLogger.logDebug(LogCategory.QUALTRCS, "Displaying Qualtrics on MenuActivity");
            ((FormDelegate) fragment).onFormSubmitted(msisdn, emailAddress, eventName);
        }
    }

    @Override
    public void showNotification(String message, InternalNotificationView.NotificationType type, InternalNotificationView.NotificationStatus status) {
        if (fragment instanceof NotificationDelegate) {
            AppLogger.logDebug(LogCategory.UI, "Displaying Internal Notification on MenuActivity");
            ((NotificationDelegate) fragment).showNotification(message, type, status);
        }
    }

    @Override
    public String getAnalyticsPageName() {
        // Returns an empty string when there is no root fragment, for example after the early
        // finish in onCreate or a failed instantiation.
        return fragment != null ? fragment.getAnalyticsPageName() : "";
    }

    @Override
    public void onSubmit(@Nullable String popupTitle, @Nullable String popupBody, @Nullable String deeplink, @Nullable Boolean submitLabel) {
        if (fragment instanceof SubmitDelegate) {
            AppLogger.logDebug(LogCategory.SHOW_PAGE, "Displaying ShowPage Remote Command on MenuActivity");
            ((SubmitDelegate) fragment).onSubmit(popupTitle, popupBody, deeplink, submitLabel);
        }
    }
}
