package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertNotNull;

/** The support popup from its link: its landing page and tabs in the window; its call tab opens the double support call screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SupportPopupFragmentTest {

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
    public void popupShowsItsPageAndItsCallTabOpensTheSupportCards() throws Exception {
        ScreenFlow.signIn();
        Activity home = ScreenFlow.open("mcare://page/Tobi_Home");
        View window = home.getWindow().getDecorView();
        assertNotNull(ScreenFlow.texts(window), ScreenFlow.shownView(window, "How can we help?"));
        assertNotNull(ScreenFlow.shownView(window, "We are here to help"));
        ScreenFlow.tapShown(window, "Call");

        SupportMultiCallMenuFragment cards = ScreenFlow.await(home, SupportMultiCallMenuFragment.class);
        assertNotNull(cards);
        View cardsWindow = cards.requireActivity().getWindow().getDecorView();
        assertNotNull(ScreenFlow.texts(cardsWindow), ScreenFlow.shownView(cardsWindow, "Questions about your account"));
        assertNotNull(ScreenFlow.shownView(cardsWindow, "Call us"));
    }
}
