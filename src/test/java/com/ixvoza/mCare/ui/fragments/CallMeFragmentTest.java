package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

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
        ScreenFlow.tapShown(scheduling.requireActivity().getWindow().getDecorView(), R.id.fragment_menu_call_me_scheduling_button_primary);
        // the first day the backend offers, at its first hour
        String slot = java.time.LocalDate.now().plusDays(1) + "T09:00:00";
        assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 " + slot), 10));
        CallMeSchedulingSuccessOverlayFragment done = ScreenFlow.await(activity, CallMeSchedulingSuccessOverlayFragment.class);
        assertTrue(ScreenFlow.texts(done.requireView()).contains("9:00"));
    }
}
