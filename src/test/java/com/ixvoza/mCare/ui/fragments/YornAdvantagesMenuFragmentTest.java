package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** Youth-brand advantages: the partners' discounts that the server lists, one button each. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class YornAdvantagesMenuFragmentTest {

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
    public void advantagesListTheServersDiscounts() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/YornPromotion_Home");
        String shown = ScreenFlow.texts(ScreenFlow.fragment(activity, YornAdvantagesMenuFragment.class).requireView());
        assertTrue(shown, shown.contains("Cinema") && shown.contains("2 tickets for the price of 1"));
        assertTrue(shown, shown.contains("Gym") && shown.contains("20% off the monthly fee"));
    }
}
