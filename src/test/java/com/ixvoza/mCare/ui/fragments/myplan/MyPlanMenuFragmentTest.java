package com.ixvoza.mCare.ui.fragments.myplan;

import android.app.Activity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** My plan: the My_Plan* deep links open the plan's tabs on the tab they name, each with the data it requests. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MyPlanMenuFragmentTest {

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
    public void usageTabShowsTheCountersLeftInThePlan() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Usage");
        AppStart.runFor(2);
        String shown = ScreenFlow.texts(ScreenFlow.fragment(activity, MyPlanUsagePageFragment.class).requireView());
        assertTrue(shown, shown.contains("7.5") && shown.contains("2.5 of 10 GB used"));
        assertTrue(shown, shown.contains("380") && shown.contains("120 of 500 min used"));
    }
}
