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
        View window = activity.getWindow().getDecorView();
        ScreenFlow.tapShown(window, R.id.fragment_menu_support_call_button_1);
        AppStart.runFor(1);
        ((ValidatedEditText) ScreenFlow.shownView(window, R.id.fragment_overlay_support_call_phone_number_edit_text))
                .setText("961234567");
        AppStart.runFor(1);
        ScreenFlow.tapShown(window, R.id.fragment_overlay_support_call_call_support_button);
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.received.toString(), AppStart.runUntil(() -> area.received.stream()
                .anyMatch(r -> r.startsWith("RESTv2/registerivrcontact.json 961234567")), 10));
    }
}
