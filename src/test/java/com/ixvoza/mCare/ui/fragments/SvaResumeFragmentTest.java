package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Value-added services: SVA_Status opens the service's barring status, or tells an account that may not manage them. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SvaResumeFragmentTest {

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
    public void statusOfTheServiceIsShownOrTheAccountIsNotEligible() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/SVA_Status");
        SvaResumeFragment resume = ScreenFlow.fragment(activity, SvaResumeFragment.class);
        assertNotNull(resume);
        String shown = ScreenFlow.texts(resume.requireView());
        assertTrue(shown, shown.contains("912345678") && shown.contains("2026-11-02"));

        backend.area(ScreensArea.class).valueAddedBlocked = true;
        activity = ScreenFlow.open("mcare://page/SVA_Status");
        assertNull(ScreenFlow.fragment(activity, SvaResumeFragment.class));
        assertNotNull(ScreenFlow.fragment(activity, SvaNotEligibleFragment.class));
    }
}
