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

/** Youth-brand advantages: the partners the backend lists; a partner's detail generates its promotion code and texts it. */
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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void partnerDetailGeneratesItsCode() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/YornPromotion_Home");
        View window = activity.getWindow().getDecorView();
        assertNotNull(ScreenFlow.shownView(window, "2 tickets for the price of 1"));
        assertNotNull(ScreenFlow.shownView(window, "Gym"));
        ScreenFlow.tapShown(window, "Cinema");
        YornAdvantageDetailFragment detail = ScreenFlow.await(activity, YornAdvantageDetailFragment.class);
        View detailWindow = detail.requireActivity().getWindow().getDecorView();
        AppStart.runFor(1);
        assertNotNull(ScreenFlow.shownView(detailWindow, "Cinema"));
        assertTrue(ScreenFlow.readable(detailWindow.findViewById(R.id.fragment_yorn_advantage_detail_title)));
        ScreenFlow.tapShown(detailWindow, R.id.fragment_yorn_advantage_detail_ask_for_code_button);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(detailWindow, "CINEMA-1001") != null, 10));
        // the code texted to the subscriber's phone, with the success screen
        ScreenFlow.tapShown(detailWindow, "Send by SMS");
        View sent = ScreenFlow.await(detail.requireActivity(), GreySmileyOverlayFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(sent, "Your code was sent by SMS.") != null, 10));
        assertTrue(backend.area(ScreensArea.class).textedCodes.toString().endsWith(" CINEMA-1001]"));
    }
}
