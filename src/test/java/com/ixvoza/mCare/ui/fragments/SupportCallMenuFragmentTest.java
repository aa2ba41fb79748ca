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
import stubs.backend.PaymentsArea;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Support call menu, opened from a result screen's support number: "call support" opens the contact overlay, whose
 * number the backend registers for a call back under the result's campaign.
 */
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
        backend.area(PaymentsArea.class).setBalance(900);
        ScreenFlow.signIn();
        // the main menu's Services: SOS pay, refused; the result screen's support number opens the support call menu
        Activity menu = ScreenFlow.open("mcare://submenu/1");
        ScreenFlow.tap(ScreenFlow.scrollToShown(menu.getWindow().getDecorView(), "Services"));
        Activity services = AppStart.follow(org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity());
        ScreenFlow.tap(ScreenFlow.scrollToShown(services.getWindow().getDecorView(), "SOS pay"));
        Activity sos = ScreenFlow.await(services, SosPayOverlayFragment.class).requireActivity();
        SosPayOverlayFragmentTest.sendSms(sos);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(sos.getWindow().getDecorView(), "Need help? Call us") != null, 10));
        ScreenFlow.tapShown(sos.getWindow().getDecorView(), "16912");
        Activity activity = ScreenFlow.await(sos, SupportCallMenuFragment.class).requireActivity();
        View window = activity.getWindow().getDecorView();
        // no blank line: its title and message have words
        assertNull(ScreenFlow.texts(window), ScreenFlow.shownView(window, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).length() == 0));
        ScreenFlow.tapShown(window, R.id.fragment_menu_support_call_button_1);
        AppStart.runFor(1);
        ((ValidatedEditText) ScreenFlow.shownView(window, R.id.fragment_overlay_support_call_phone_number_edit_text))
                .setText("961234567");
        AppStart.runFor(1);
        ScreenFlow.tapShown(window, R.id.fragment_overlay_support_call_call_support_button);
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.received.toString(), AppStart.runUntil(() -> area.received.stream()
                .anyMatch(r -> r.startsWith("RESTv2/registerivrcontact.json 961234567") && r.endsWith(" MCARE_HELP")), 10));
    }
}
