package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Call-me scheduling link: while the call centre is open, "call me now", confirmed, asks it to call the subscriber;
 * while it is closed, the call is scheduled for a day and hour that the backend offers.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class CallMeFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @org.junit.After
    public void openCallCentre() {
        backend.area(ScreensArea.class).callCentreOpen = true;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void callNowIsRequestedForTheSubscriber() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/BySide_Schedule?branchId=B7&productId=0&productType=6");
        CallMeFragment callMe = ScreenFlow.await(activity, CallMeFragment.class);
        assertNotNull(ScreenFlow.shownView(activity.getWindow().getDecorView(), "Tell us when you'd like us to call you."));
        ScreenFlow.tapShown(callMe.requireActivity().getWindow().getDecorView(), "Call me now");
        AppStart.runFor(1);
        // the confirmation's buttons in words
        android.view.View confirmation = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(ScreenFlow.shownView(confirmation, "Cancel"));
        ScreenFlow.tapShown(confirmation, "Confirm");
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 now"), 10));
        // the result page's words read on its rows
        CallMeFinalFragment done = ScreenFlow.await(callMe.requireActivity(), CallMeFinalFragment.class);
        assertTrue(ScreenFlow.readable(done.titleView) && ScreenFlow.readable(done.messageText) && ScreenFlow.readable(done.nextTitle));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void closedCallCentreSchedulesTheCallForTheSlotPicked() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.callCentreOpen = false;
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/BySide_Schedule?branchId=B7&productId=0&productType=6");
        CallMeFragment callMe = ScreenFlow.await(activity, CallMeFragment.class);
        android.view.View window = callMe.requireActivity().getWindow().getDecorView();
        assertNull(ScreenFlow.shownView(window, "Call me now"));
        ScreenFlow.tapShown(window, "Call me later");
        CallMeSchedulingMenuFragment scheduling = ScreenFlow.await(activity, CallMeSchedulingMenuFragment.class);
        // a finger pulls the day picker up a row and the hour picker up two: the second day that the backend offers, at 11:00
        android.widget.TextView day = pick((RecyclerView) ScreenFlow.shownView(window, R.id.fragment_menu_call_me_scheduling_date_picker_rv), 1);
        android.widget.TextView hour = pick((RecyclerView) ScreenFlow.shownView(window, R.id.fragment_menu_call_me_scheduling_time_picker_rv), 2);
        // the page reads on its white: its title and the day and hour picked
        assertTrue(ScreenFlow.readable(scheduling.titleView) && ScreenFlow.readable(day) && ScreenFlow.readable(hour));
        // its buttons in words
        assertNotNull(ScreenFlow.shownView(window, "Back"));
        // with the connection lost the request fails: the result page's title in words; its Try again leads back
        backend.stop();
        ScreenFlow.tapShown(window, "Schedule the call");
        OperationEndMenuFragment failed = ScreenFlow.await(activity, OperationEndMenuFragment.class);
        backend.start(BackendServer.DEFAULT_PORT);
        assertEquals("We couldn't arrange your call", failed.titleView.getText().toString());
        ScreenFlow.tapShown(failed.requireActivity().getWindow().getDecorView(), "Try again");
        // the day and hour picked reach the backend
        ScreenFlow.tapShown(window, "Schedule the call");
        String slot = java.time.LocalDate.now().plusDays(2) + "T11:00:00";
        assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 " + slot), 10));
        // the confirmation shows over the form with the day and hour picked; its Close leaves the form
        String dayPicked = day.getText().toString();
        ScreenFlow.tapShown(shownConfirmation(activity, scheduling, dayPicked), "Close");
        assertNull(ScreenFlow.fragment(activity, CallMeSchedulingSuccessOverlayFragment.class));
        // scheduled again, its Back to home goes home
        ScreenFlow.tapShown(window, "Schedule the call");
        ScreenFlow.tapShown(shownConfirmation(activity, scheduling, dayPicked), "Back to home");
        assertEquals(com.ixvoza.mCare.ui.HomeActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The scheduled call's confirmation, seen over the form with the day picked and 11:00 (My plan's call-me step too). */
    public static android.view.View shownConfirmation(Activity activity, CallMeSchedulingMenuFragment scheduling, String day) {
        android.view.View done = ScreenFlow.await(activity, CallMeSchedulingSuccessOverlayFragment.class).requireView();
        AppStart.runFor(1);
        assertTrue(ScreenFlow.texts(activity.getWindow().getDecorView()), ScreenFlow.covers(done, scheduling.primaryButton)
                && ScreenFlow.shownView(done, day) != null && ScreenFlow.shownView(done, "11:00") != null);
        return done;
    }

    /** Drags the picker up by these rows (past the touch slop) as a finger does, slowly, then lets go; returns the row then in its middle. */
    public static android.widget.TextView pick(RecyclerView picker, int rows) {
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        float x = at[0] + picker.getWidth() / 2f, y = at[1] + picker.getHeight() / 2f;
        float dy = rows * picker.getChildAt(0).getHeight() + android.view.ViewConfiguration.get(picker.getContext()).getScaledTouchSlop();
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View root = picker.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y - dy * i / 20, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return picker.findChildViewUnder(picker.getWidth() / 2f, picker.getHeight() / 2f).findViewById(R.id.tv_value);
    }
}
