package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Notification detail: the next-best-action offer the backend lists, opened from its deep link. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NotificationDetailFragmentTest {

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
    public void showsTheOffer() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/NotificationsCenter_Detail");
        AppStart.runFor(2);
        View screen = ScreenFlow.fragment(activity, NotificationDetailFragment.class).requireView();
        assertNotNull(ScreenFlow.allTexts(screen), ScreenFlow.shownView(screen, "5 GB extra this month"));
        assertNotNull(ScreenFlow.allTexts(screen), ScreenFlow.shownView(screen, "Get 5 GB for 3 euros"));
    }
}
