package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The way to the fixed service's screens, from the start: the returning user, whose portfolio holds a fibre service,
 * switches to it (mcare://serviceswitch), and the session then works on that service (the one FixedServiceFragment,
 * the malfunction report and the Wi-Fi settings read).
 */
@RunWith(AppTestRunner.class)
public class FixedServiceFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        backend.area(FixedArea.class).addFixedService();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void theServiceSwitchSelectsTheFixedServiceOfThePortfolio() throws Exception {
        ScreenFlow.signIn();
        ScreenFlow.open("mcare://serviceswitch?service=" + FixedArea.SERVICE);
        assertTrue(AppStart.runUntil(() -> FixedArea.SERVICE.equals(Session.getInstance().getFixedId()), 20));
        ServiceDetails service = (ServiceDetails) Session.getInstance().getSelectedService();
        assertTrue(service.getServiceTypeEnum().isFixedService());
        assertTrue(service.getInstallationAddress().startsWith("Rua das Flores"));
        assertEquals(3, service.getSubscribedBundles().size());
    }
}
