package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health plan: its status comes from the backend; the inactive plan lists the partner clinics and offers to subscribe. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HealthPlanFragmentTest {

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
    public void inactivePlanShowsTheClinicsAndItsButtonOpensThePlansPage() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/FHC_Partnership");
        HealthPlanFragment plan = ScreenFlow.await(activity, HealthPlanFragment.class);
        assertNotNull(plan);
        View screen = plan.requireView();
        AppStart.runUntil(() -> ScreenFlow.texts(screen).contains("Dentists"), 20);
        assertTrue(ScreenFlow.texts(screen), ScreenFlow.texts(screen).contains("Dentists\nA check-up a year"));

        planDetailsButton(screen).performClick();
        AppStart.runFor(1);
        Intent browser = shadowOf(plan.requireActivity()).getNextStartedActivity();
        assertEquals("https://www.example.com/health-plan", String.valueOf(browser.getData()));
    }

    /** The plan card's button: the one button of the screen that sits in a card. */
    private static View planDetailsButton(View view) {
        if (view instanceof com.ixvoza.mCare.ui.base.MCareButton && view.getParent().getParent() instanceof androidx.cardview.widget.CardView) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = planDetailsButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
