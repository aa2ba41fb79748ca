/*
 * Plays the splash animation, then a transition animation, and then either finishes back to an
 * existing home screen or launches HomeActivity. While the animations run, onCreate logs analytics
 * and cancels pending tasks in the home task group. If the current session is not NEW, it is
 * replaced with a fresh one, and a reference-data request is submitted. A posted runnable then
 * tries an SSO auto-login in the same task group, using a stored token. On API 23 and later the
 * window draws under the system bars, so shadow views are sized to the bar heights. Back presses
 * are ignored throughout.
 */
package com.ixvoza.mCare.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.requests.ReferenceDataRequest;
import com.ixvoza.mCare.model.requests.RetrieveMainUserDataRequest;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.custom.PullToRefreshScrollView;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.LoadingLayerFragment;
import com.ixvoza.mCare.ui.helpers.TermsHelper;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.ui.splash.SplashAnimTransToHomeView;
import com.ixvoza.mCare.ui.splash.SplashContainerView;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreenActivity extends ActivityBase implements ClickDelegate {

    private PullToRefreshScrollView scrollView;

    /**
     * Double-brace initialisation gives a list holding one pair, TRACK_STATE with "splash", which
     * getScreenName turns into the page name.
     */
    private final List<Pair<OmnitureEntry.OmnitureKey, String>> analyticsParams = new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {
        {
            add(new Pair<OmnitureEntry.OmnitureKey, String>(OmnitureEntry.OmnitureKey.TRACK_STATE, "splash"));
        }
    };

    LoadingLayerFragment splashFragment;

    SplashContainerView splashContainer;
    SplashAnimTransToHomeView transAnimView;

    //----------------------------------------------------------------
    //region ClickDelegate

    @Override
    public void onPrimaryClick() {
        // Each click adds a new LoadingLayerFragment over the root layout with an empty tag, and
        // splashFragment keeps only the newest one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        splashFragment = new LoadingLayerFragment();
        ft.add(R.id.activity_splash_rootview, splashFragment, "");
        ft.commit();
    }

    @Override
    public void onSecondaryClick() {
        //no need
    }

    @Override
    public String getScreenName() {
        return analyticsEvents.getPageName(analyticsParams);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the splash screen is shown
    }

    //endregion

    //----------------------------------------------------------------
    //region Layout methods

    public int getNavigationBarHeight(Context context) {
        // Returns 0 when no bar is detected or the system dimension is missing, since
        // getIdentifier yields 0 for unknown names. In landscape the width dimension is read,
        // because there the bar runs along the side.
        int result = 0;
        if (hasNavigationBar()) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
            }
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Same lookup as the navigation bar, returning 0 pixels when the system dimension cannot
        // be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Compares the full physical display size with the size available to the app, and any gap in
     * either direction counts as a bar. Example: a real height of 2400 and a usable height of 2274
     * leave 126, so this returns true.
     */
    public boolean hasNavigationBar() {
        Display d = getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * HomeActivity is launched with value 1 under this key, and the finish listener treats any
     * value other than the -1 default as "came from home".
     */
    public static String EXTRA_FROM_HOME = "fromHome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.logInfo(AppLogger.LogCategory.UI, "Starting activity...");

        final Bundle extras = this.getIntent().getExtras();

        analyticsLogger.updateDataLayerValue("Language", AppPreferences.getLocale().toString());
        analyticsLogger.updateVisitorInfo(Session.getInstance());

        Map<String, Object> parameters = new HashMap<>(4);
        parameters.put("event_name", "splash start");
        parameters.put("screen_name", getScreenName());
        // Sent as the string "1" or "0" depending on whether the terms were accepted.
        if (TermsHelper.isTermsAccepted()) {
            parameters.put("conditions_accepted", "1");
        } else {
            parameters.put("conditions_accepted", "0");
        }

        analyticsLogger.trackEvent(getScreenName(), parameters);
        analyticsLogger.trackScreen(getScreenName());

        analyticsTracker.trackScreenOnly(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SPLACHSCREEN));

        setContentView(R.layout.activity_splash_screen);

        RelativeLayout root = findViewById(R.id.activity_splash_rootview);
        scrollView = root.findViewById(R.id.activity_splash_screen_scroll_view);

        WallpaperHelper.setDefaultWallpaper(this, scrollView, Session.getGreyBackgroundRes(), false, true);
        scrollView.setPullToRefreshEnabled(false);

        splashContainer = root.findViewById(R.id.splashContainerView);

        transAnimView = root.findViewById(R.id.splashAnimTransToHomeId);
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the status and navigation bars, so
        // the shadow views are given those bar heights in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
            final View statusBarShadow = root.findViewById(R.id.activity_splash_status_bar_shadow);
            statusBarShadow.getLayoutParams().height = Math.round(getStatusBarHeight());
            statusBarShadow.requestLayout();
            final View navBarShadow = root.findViewById(R.id.activity_splash_navigation_bar_shadow);
            navBarShadow.getLayoutParams().height = getNavigationBarHeight(this);
            navBarShadow.requestLayout();

            // Converts the status bar height from pixels to dp and rounds it. Example: 72 px at
            // density 2.75 gives 26.18, which rounds to 26.
            transAnimView.initialTopDp = Math.round(getStatusBarHeight() / getResources().getDisplayMetrics().density);
        }
        // Must run before splashContainer.start(), so the transition view is configured from the
        // same parameters before either animation plays.
        transAnimView.initializeComponents(splashContainer.getSplashscreenParametersBuilder());

        // The two animations are chained: when the splash finishes it is hidden, the transition
        // view gets its finish listener, and only then does the transition start.
        splashContainer.setListener(new SplashContainerView.AnimationListener() {
            @Override
            public void animationDidFinish() {
                splashContainer.setVisibility(View.GONE);

                transAnimView.setListener(new SplashAnimTransToHomeView.AnimationFinishListener() {
                    @Override
                    public void animationDidFinish() {
                        // extras is captured as final in onCreate. Opened from home, the splash
                        // just finishes with no animation. Otherwise it starts HomeActivity with
                        // the flag set to 1 and then finishes, so home is not sent back here.
                        if (extras != null && extras.getInt(EXTRA_FROM_HOME, -1) != -1) {
                            SplashScreenActivity.this.finish();
                            SplashScreenActivity.this.overridePendingTransition(0, 0);
                        } else {
                            Intent i = new Intent(SplashScreenActivity.this, HomeActivity.class);
                            i.putExtra(EXTRA_FROM_HOME, 1);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    }
                });
                transAnimView.startAnimation();
            }
        });
        splashContainer.start();

        TaskGroup taskGroup = TaskGroup.ACTIVITY_HOME_GROUP;
        // Clears work still queued in the home group before new requests are added to it; both the
        // reference-data request and the login callable below use this group.
        taskGroup.cancelTasks(true);
        // Any session not in the NEW state is swapped for a freshly created one before reference
        // data and login start.
        if (Session.getInstance().getLoginStatus() != UserSession.SessionStatus.NEW) {
            Session.setCurrent(Session.createNew());
        }
        ReferenceDataRequest refDataRequest = new ReferenceDataRequest(this);
        TaskExecutor.getDefault().submitRequestInGroup(refDataRequest, taskGroup);

        AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Starting login runnable");
        // Posting defers the login attempt to the main looper, so it runs only after onCreate has
        // returned.
        new Handler().post(loginRunnable);

    }

    //endregion

    protected Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            getResources();
            AppLogger.logInfo(AppLogger.LogCategory.MCARE, "Runnable mLoginRunnable did start running");
            Session session = Session.getInstance();
            String refreshToken = session.getRefreshToken();
            if (refreshToken == null) {
                refreshToken = AppPreferences.ssoAccessTokenPref.get();
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Session RefreshToken null. Fallback to Preferences, token present: " + (refreshToken != null));
            }
            if (!StringUtils.isEmpty(refreshToken) && NetworkUtils.isConnected()) {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "SSO AutoLogin start");
                RetrieveMainUserDataRequest request = new RetrieveMainUserDataRequest(SplashScreenActivity.this);
                LoginCallable loginCallable = new LoginCallable(SplashScreenActivity.this, request, true, true);
                TaskExecutor.getDefault().submitRequestInGroup(loginCallable, TaskGroup.ACTIVITY_HOME_GROUP);
            } else {
                AppLogger.logInfo(AppLogger.LogCategory.MCARE, "SSO AutoLogin Failed, Token:" + !StringUtils.isEmpty(refreshToken) + " Network is connected:" + NetworkUtils.isConnected());
            }
        }
    };

}
