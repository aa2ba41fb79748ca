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
        FragmentActivity activity = open("mcare://page/DirectDebit_Home");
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

    /** The view under this one that the window shows with this text (see {@link #shown(View, java.util.function.Predicate)}), or null. */
    public static View shown(View view, String text) {
        return shown(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The view under this one that the window shows with this id, or null. */
    public static View shown(View view, int id) {
        return shown(view, v -> v.getId() == id);
    }

    /**
     * Taps the shown view as a finger does: the tap goes to it or to the nearest view around it that takes clicks (none
     * when that one is disabled); a list's or grid's cell, which its list takes as a touch, gets a touch down and up at
     * its centre.
     */
    public static void tap(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if ((target.isClickable() || target.hasOnClickListeners()) && !(target instanceof android.widget.AdapterView)) {
                if (target.isEnabled()) {
                    target.performClick();
                }
                AppStart.runFor(1);
                return;
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.runFor(1);
    }

    /** Scrolls the view with this id under this one into the window, as a user does, then returns it if it shows. */
    public static View reveal(View view, int id) {
        View target = view.findViewById(id);
        if (target != null) {
            target.requestRectangleOnScreen(new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight()), true);
            AppStart.runFor(1);
        }
        return shown(view, id);
    }

    /** The first view under this one that the window shows (laid out, not hidden or clipped away) and that matches, or null. */
    public static View shown(View view, java.util.function.Predicate<View> which) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (which.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
