package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Dashboard cards: each card the configuration names makes its own request. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MVA10DashboardFragmentTest {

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
    public void balanceCardMakesItsOwnRequest() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        AppStart.runFor(2);
        assertNotNull(ScreenFlow.fragment(home, MVA10DashboardFragment.class));
        assertTrue(backend.area(ScreensArea.class).received.toString(),
                backend.area(ScreensArea.class).received.contains("mva/dashboard/balance"));
    }
}
