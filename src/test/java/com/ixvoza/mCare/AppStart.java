package com.ixvoza.mCare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.fragments.LoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' way into the running app, as a user takes it: the launcher intent starts the splash, which opens
 * HomeActivity; signing in fills the login screen's sign-in page (served by the backend stand-in) and hands the
 * page's redirect to the login screen's web view client.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the launcher activity and follows the activity it opens (the home screen), with the looper run. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The activities that follow started, latest last: the task as the system keeps it. */
    private static final java.util.List<java.lang.ref.WeakReference<Activity>> TASK = new java.util.ArrayList<>();

    /**
     * Starts the activity the intent names and follows the activities it starts, up to three. An intent that clears
     * the task down to a running single-top activity of its class goes to that activity, as the system hands it
     * (paused, onNewIntent, resumed).
     */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        for (int step = 0; step < 3 && intent != null; step++) {
            Activity running = running(intent);
            if (running != null) {
                activity = running;
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                deliver(activity, intent);
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            } else {
                try {
                    activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                TASK.add(new java.lang.ref.WeakReference<>(activity));
            }
            runFor(2);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** The latest live activity of this app that the clear-top, single-top intent names, or null. */
    private static Activity running(Intent intent) {
        int clearTopSingleTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (int i = TASK.size() - 1; i >= 0 && (intent.getFlags() & clearTopSingleTop) == clearTopSingleTop; i--) {
            Activity activity = TASK.get(i).get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                    && activity.getApplication() == RuntimeEnvironment.getApplication()
                    && activity.getClass().getName().equals(intent.getComponent().getClassName())) {
                return activity;
            }
        }
        return null;
    }

    /** Launches the app and signs in with these credentials; returns the home screen once the login has ended. */
    public static HomeActivity launchAndSignIn(String username, String password) throws Exception {
        HomeActivity home = (HomeActivity) launch();
        signIn(home, username, password);
        return home;
    }

    /** Submits the login screen's sign-in page with these credentials and waits for the login task to end. */
    public static void signIn(HomeActivity home, String username, String password) throws Exception {
        LoginFragment login = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                login = (LoginFragment) fragment;
            }
        }
        if (login == null) {
            throw new IllegalStateException("the login screen is not shown");
        }
        WebView webView = login.requireView().findViewById(R.id.fragment_login_web_view);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        String form = "username=" + encode(username) + "&password=" + encode(password)
                + "&state=" + encode(page.getQueryParameter("state"))
                + "&redirect_uri=" + encode(page.getQueryParameter("redirect_uri"));
        HttpURLConnection connection = (HttpURLConnection) new URL(page.buildUpon().path("sso/login").clearQuery()
                .build().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(redirect));
        runUntil(() -> TaskGroup.ACTIVITY_HOME_GROUP.findTask(LoginCallable.class) == null, 20);
        runFor(2);
    }

    /** Runs the main looper while background tasks post their results, for about this many seconds. */
    public static void runFor(long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /** Runs the main looper until the condition holds, at most this many seconds; tells whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        return true;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Hands an intent that the code started for the running (single-top) activity to its onNewIntent, with the looper run. */
    public static void deliver(Activity activity, Intent intent) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
        runFor(2);
    }

    /**
     * Ends the activity's fragments and view models as its destruction does, so that none of them stays subscribed
     * to the process-wide event bus when the next test's application starts.
     */
    public static void close(androidx.fragment.app.FragmentActivity activity) {
        androidx.fragment.app.FragmentTransaction removal = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            removal.remove(fragment);
        }
        removal.commitNowAllowingStateLoss();
        activity.getViewModelStore().clear();
    }
}
