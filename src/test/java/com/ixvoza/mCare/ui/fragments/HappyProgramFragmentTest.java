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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Happy programme: without the rewards consent its page lists the partners' offers; accepting gives the consent. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HappyProgramFragmentTest {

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
    public void showsThePartnersOffersAndAcceptingGivesTheRewardsConsent() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Happy_Program");
        HappyProgramFragment happy = ScreenFlow.await(activity, HappyProgramFragment.class);
        assertNotNull(happy);
        View screen = happy.requireView();
        AppStart.runUntil(() -> ScreenFlow.texts(screen).contains("Books"), 20);
        assertTrue(ScreenFlow.texts(screen), ScreenFlow.texts(screen).contains("Coffee\nA free coffee a week"));

        ((android.widget.CheckBox) screen.findViewById(R.id.happy_program_checkbox)).setChecked(true);
        screen.findViewById(R.id.happy_program_button).performClick();
        ScreensArea area = backend.area(ScreensArea.class);
        AppStart.runUntil(() -> area.received.contains("mva/permissions/partners"), 20);
        assertTrue(area.consents.contains("rewards"));
    }
}
