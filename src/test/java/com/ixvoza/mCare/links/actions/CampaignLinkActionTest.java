package com.ixvoza.mCare.links.actions;

import android.app.Activity;

import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.ClubeVivaFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The campaign link: the backend grants the subscriber access, and the campaign's page opens. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class CampaignLinkActionTest {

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
    public void grantedCampaignOpensItsPage() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Campaign");
        assertNotNull(ScreenFlow.await(activity, ClubeVivaFragment.class));
        assertTrue(backend.area(ScreensArea.class).received.contains("mva/campaigns/SUMMER26/status"));
    }
}
