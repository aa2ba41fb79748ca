package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertTrue;

/** Support call menu: "call support" opens the contact overlay, whose number the backend registers for a call back. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SupportCallMenuFragmentTest {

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
    public void callSupportRegistersTheContactNumber() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/SupportCallMenuFragment");
        ScreenFlow.fragment(activity, SupportCallMenuFragment.class).scrollView
                .findViewByRowViewId(R.id.fragment_menu_support_call_button_1).performClick();
        AppStart.runFor(1);
        SupportCallBottomOverlayFragment overlay = ScreenFlow.fragment(activity, SupportCallBottomOverlayFragment.class);
        ((ValidatedEditText) overlay.requireView().findViewById(R.id.fragment_overlay_support_call_phone_number_edit_text))
                .setText("961234567");
        overlay.requireView().findViewById(R.id.fragment_overlay_support_call_call_support_button).performClick();
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.received.toString(), AppStart.runUntil(() -> area.received.stream()
                .anyMatch(r -> r.startsWith("RESTv2/registerivrcontact.json 961234567")), 10));
    }
}
