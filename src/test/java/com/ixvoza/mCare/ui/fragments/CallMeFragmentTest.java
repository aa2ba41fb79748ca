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

import static org.junit.Assert.assertTrue;

/** Call-me scheduling link: while the call centre is open, "call me now", confirmed, asks it to call the subscriber. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class CallMeFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void callNowIsRequestedForTheSubscriber() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/BySide_Schedule?branchId=B7&productId=0&productType=6");
        CallMeFragment callMe = ScreenFlow.await(activity, CallMeFragment.class);
        callMe.recyclerView.findViewByRowViewId(R.id.callNowButton).performClick();
        AppStart.runFor(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_button_positive).performClick();
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 now"), 10));
    }
}
