package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Support call menu: asking support to call registers the IVR contact with the number given, then offers the call. */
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
    public void callSupportRegistersTheIvrContactAndOffersTheCall() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/SupportCallMenuFragment");
        SupportCallMenuFragment menu = ScreenFlow.fragment(activity, SupportCallMenuFragment.class);
        menu.requireView().findViewById(R.id.fragment_menu_support_call_button_1).performClick();
        AppStart.runFor(2);

        View overlay = ScreenFlow.fragment(activity, SupportCallBottomOverlayFragment.class).requireView();
        ((ValidatedEditText) overlay.findViewById(R.id.fragment_overlay_support_call_phone_number_edit_text)).setText("212345678");
        overlay.findViewById(R.id.fragment_overlay_support_call_call_support_button).performClick();
        AppStart.runFor(3);

        String received = backend.area(ScreensArea.class).received.toString();
        assertTrue(received, received.contains("RESTv2/registerivrcontact.json 212345678"));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
