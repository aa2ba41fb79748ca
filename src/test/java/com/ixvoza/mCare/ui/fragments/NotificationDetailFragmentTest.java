package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** Notification detail: the next-best-action offers the server has for the user, one page each. */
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
    public void detailShowsTheOfferOfTheNotification() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/NotificationsCenter_Detail");
        String shown = ScreenFlow.texts(ScreenFlow.fragment(activity, NotificationDetailFragment.class).requireView());
        assertTrue(shown, shown.contains("5 GB extra this month"));
    }
}
