package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.storage.AppPreferences;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayFragment;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** The screens' tests' way in: a returning user signs in, then follows a deep link to the screen. */
public final class ScreenFlow {

    private ScreenFlow() {
    }

    /** Starts the backend stand-in where cfg_server_url points, waiting while another run holds the port. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer("demo", "demo123");
        for (int attempt = 0; ; attempt++) {
            try {
                backend.start(BackendServer.DEFAULT_PORT);
                return backend;
            } catch (java.net.BindException e) {
                if (attempt == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Signs the returning user in (terms of version 2 accepted, walkthrough seen); returns the home screen. */
    public static HomeActivity signIn() throws Exception {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        return AppStart.launchAndSignIn("demo", "demo123");
    }

    /**
     * Signs the returning user in and switches to this service of the portfolio (mcare://serviceswitch); the link's
     * receiver has finished, so the home screen under it resumes and is the top activity, as on a device. Returns it.
     */
    public static HomeActivity signInOnService(String service) throws Exception {
        HomeActivity home = signIn();
        // a sign-in starts on the portfolio's default service, whichever one an earlier session switched to
        org.junit.Assert.assertEquals(com.ixvoza.mCare.Session.getInstance().getDefaultService().getServiceIdentifier(),
                com.ixvoza.mCare.Session.getInstance().getFixedId());
        open("mcare://serviceswitch?service=" + service);
        org.junit.Assert.assertTrue(AppStart.runUntil(() -> service.equals(com.ixvoza.mCare.Session.getInstance().getFixedId()), 20));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        return home;
    }

    /** Follows the deep link (mcare://page/...) as the system hands it to the app; returns the last activity. */
    public static Activity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class);
        Activity top = com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity();
        Activity activity = AppStart.follow(intent);
        AppStart.runFor(2);
        if (activity instanceof AppLinkReceiverActivity && top != null) {
            // the link went to the activity on top (its onRetry), which shows the page or starts its activity
            Intent next = org.robolectric.Shadows.shadowOf(top).getNextStartedActivity();
            activity = next == null ? top : AppStart.follow(next);
        }
        return activity;
    }

    /**
     * Waits (at most 20 s) for a fragment of this type in the activity or in the activities it starts meanwhile (a page
     * opened once a request has answered), following them; returns it, or null.
     */
    public static <T> T await(Activity from, Class<T> type) {
        Activity[] at = {from};
        AppStart.runUntil(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(at[0]).getNextStartedActivity();
            if (next != null) {
                at[0] = AppStart.follow(next);
            }
            return fragment(at[0], type) != null;
        }, 20);
        return fragment(at[0], type);
    }

    /** The first fragment of this type in the activity, its child fragments included, or null. */
    public static <T> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts of the shown text views under this view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The texts of all text views under this view, shown or not yet, one per line. */
    public static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        collect(view, out, true);
    }

    private static void collect(View view, StringBuilder out, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
            }
        }
    }

    /** Taps the view as a user can: only an enabled one. */
    public static void tap(View view) {
        org.junit.Assert.assertTrue(view + " is enabled", view.isEnabled());
        view.performClick();
    }

    /** Waits (at most 20 s) for an operation result overlay over the activity; returns the texts that the last one shows. */
    public static String resultOverlay(FragmentActivity activity) {
        Fragment[] overlay = {null};
        org.junit.Assert.assertTrue("a result overlay", AppStart.runUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                overlay[0] = fragment instanceof ResultOverlayFragment && fragment.getView() != null ? fragment : overlay[0];
            }
            return overlay[0] != null;
        }, 20));
        AppStart.runFor(1);
        return texts(overlay[0].requireView());
    }
}
