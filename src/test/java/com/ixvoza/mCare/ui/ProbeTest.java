package com.ixvoza.mCare.ui;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ProbeTest {
    private static BackendServer backend;

    @BeforeClass
    public static void start() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    private void probe(String link) throws Exception {
        if (!System.getProperty("probe.only", link).contains(link.substring(13))) return;
        HomeActivity home = ScreenFlow.signIn();
        System.out.println("PROBE home fragments " + home.getSupportFragmentManager().getFragments());
        try {
            Activity a = ScreenFlow.open(link);
            System.out.println("PROBE " + link + " -> " + a + " " + (a instanceof androidx.fragment.app.FragmentActivity ? ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments() : ""));
            System.out.println("PROBE texts\n" + ScreenFlow.texts(a.getWindow().getDecorView()));
        } catch (Throwable e) {
            System.out.println("PROBE " + link + " failed");
            e.printStackTrace(System.out);
        }
    }

    @Test
    public void p0() throws Exception {
        probe("mcare://page/My_Plan_Usage");
    }

    @Test
    public void p1() throws Exception {
        probe("mcare://page/In_App_Search_Home");
    }

    @Test
    public void p2() throws Exception {
        probe("mcare://page/ClubeViva_Home");
    }

    @Test
    public void p3() throws Exception {
        probe("mcare://page/Services_SOSPay");
    }

    @Test
    public void p4() throws Exception {
        probe("mcare://page/SupportCallMenuFragment");
    }

    @Test
    public void p5() throws Exception {
        probe("mcare://page/SVA_Status");
    }

    @Test
    public void p6() throws Exception {
        probe("mcare://page/Settings_TermsAndConditions");
    }

    @Test
    public void p7() throws Exception {
        probe("mcare://page/NotificationsCenter_Detail");
    }

    @Test
    public void p8() throws Exception {
        probe("mcare://page/YornPromotion_Home");
    }

    @Test
    public void p9() throws Exception {
        probe("mcare://page/Happy_Program");
    }

    @Test
    public void p10() throws Exception {
        probe("mcare://page/FHC_Partnership");
    }

    @Test
    public void p11() throws Exception {
        probe("mcare://page/BySide_Schedule");
    }

    @Test
    public void p12() throws Exception {
        probe("mcare://page/Portfolio_Entry_Edit");
    }

    @Test
    public void p13() throws Exception {
        probe("mcare://page/Privacy_Policy_Home");
    }

    @Test
    public void p14() throws Exception {
        probe("mcare://page/My_Plan_Details");
    }

    @Test
    public void p15() throws Exception {
        probe("mcare://page/Campaign");
    }
}
