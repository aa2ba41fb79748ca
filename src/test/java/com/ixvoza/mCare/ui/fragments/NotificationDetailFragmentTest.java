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
        // the legacy campaign comes first: answered with a comment and one of its products
        assertNotNull(ScreenFlow.allTexts(screen), ScreenFlow.shownView(screen, "Roaming pass"));
        android.widget.EditText comment = (android.widget.EditText) ScreenFlow.scrollToShown(screen, R.id.fragment_notificationscenter_nba_detail_comment);
        ScreenFlow.tap(comment);
        comment.setText("From Monday");
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, "World 500 MB"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, "Yes, I want it"));
        View answered = ScreenFlow.await(activity, GreySmileyOverlayFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(answered, "We got your answer.") != null, 10));
        assertTrue(backend.area(ScreensArea.class).legacyAnswers.contains("L200 ACCEPTED From Monday World 500 MB"));
        // the next-best-action offer is left
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen, "5 GB extra this month") != null, 10));
        assertNotNull(ScreenFlow.allTexts(screen), ScreenFlow.shownView(screen, "Get 5 GB for 3 euros"));
    }
}
