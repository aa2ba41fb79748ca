package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import static org.robolectric.Shadows.shadowOf;

/** The payment tests' way in: a returning user signs in, then opens a screen by its deep link, as the app does. */
public final class PaymentsApp {

    /** The signed-in user's home screen, which takes the links that the receiver hands on to it. */
    private static HomeActivity home;

    private PaymentsApp() {
    }

    /** Signs the returning user "demo" in and follows the deep link; returns the activity on top once it has loaded. */
    static FragmentActivity open(String link) throws Exception {
        return follow(signIn(), link);
    }

    /**
     * Signs in, follows the deep link and waits for its screen, which a link opens in a new activity once its requests
     * have answered (later than follow's wait on a slow machine); returns the activity that shows it.
     */
    static FragmentActivity open(String link, Class<? extends Fragment> screen) throws Exception {
        return (FragmentActivity) ScreenFlow.await(open(link), screen).requireActivity();
    }

    /** Signs the returning user "demo" in; returns the home screen. */
    static Activity signIn() throws Exception {
        home = ScreenFlow.signIn();
        return home;
    }

    /** Follows the deep link from the activity on top; returns the activity on top once it has loaded. */
    static FragmentActivity follow(Activity top, String link) {
        Activity activity = Robolectric.buildActivity(AppLinkReceiverActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class)).setup().get();
        AppStart.runFor(3);
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            if (home != null && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                // the running home screen takes the link (single top), as on a device
                AppStart.deliver(home, next);
                AppStart.runFor(3);
                activity = home;
            } else {
                activity = AppStart.follow(next);
            }
            top = activity;
        }
        // a quick action opens as a sheet over the activity that was on top
        return (FragmentActivity) top;
    }

    /** Signs in and follows the direct debit deep link, which offers, with no automatic payment yet, to create one; chooses this method. */
    static FragmentActivity createAutomaticPayment(int method) throws Exception {
        FragmentActivity activity = open("mcare://page/DirectDebit_Home", AutomaticPaymentCreateFragment.class);
        View create = find(activity, AutomaticPaymentCreateFragment.class).requireView();
        create.findViewById(method).performClick();
        create.findViewById(R.id.automatic_payment_create_continue_button).performClick();
        AppStart.runFor(2);
        return activity;
    }

    /** Waits for the requests the app has started to end, so that none of them reaches the next test. */
    static void awaitRequests() throws InterruptedException {
        for (TaskFuture<?> task : TaskGroup.DEFAULT_GROUP.getAllTasks()) {
            try {
                task.get();
            } catch (ExecutionException | CancellationException e) {
                // a failed or cancelled request has ended as well
            }
        }
    }

    /** The shown fragment of this type, searched through the child fragments (quick action sheets among them). */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type, false);
    }

    /** The shown fragment of exactly this class (not of a subclass). */
    static <T extends Fragment> T findExactly(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type, true);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type, boolean exact) {
        for (Fragment fragment : manager.getFragments()) {
            if (type == fragment.getClass() || (type.isInstance(fragment) && !exact)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type, exact);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts that every shown fragment of this type shows (one a line), searched as {@link #find} does. */
    static String texts(FragmentActivity activity, Class<? extends Fragment> type) {
        StringBuilder out = new StringBuilder();
        texts(activity.getSupportFragmentManager(), type, out);
        return out.toString();
    }

    private static void texts(FragmentManager manager, Class<? extends Fragment> type, StringBuilder out) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                collect(fragment.getView(), out);
            }
            texts(fragment.getChildFragmentManager(), type, out);
        }
    }

    /** The texts of the visible text views under this view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
