package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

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

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SOS pay: the user asks another number by SMS to pay for them; the server's answer decides the result screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SosPayOverlayFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static String askBySms(String number, String message) {
        Activity activity = ScreenFlow.open("mcare://page/Services_SOSPay");
        View view = ScreenFlow.fragment(activity, SosPayOverlayFragment.class).requireView();
        ((ValidatedEditText) view.findViewById(R.id.fragment_overlay_sos_pay_msisdn_edit_text)).setText(number);
        ((RadioButton) view.findViewById(R.id.fragment_overlay_sos_pay_picker_sms)).setChecked(true);
        AppStart.runFor(1);
        ((ValidatedEditText) view.findViewById(R.id.fragment_overlay_sos_pay_message)).setText(message);
        view.findViewById(R.id.fragment_overlay_sos_pay_continue_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_button_negative).performClick();
        AppStart.runFor(3);
        return ScreenFlow.texts(activity.getWindow().getDecorView());
    }

    private static List<String> sosRequests() {
        return backend.area(ScreensArea.class).received.stream().filter(r -> r.startsWith("RESTv2/sospaysms"))
                .collect(Collectors.toList());
    }

    @Test
    public void sosPayBySmsIsSentAndAnsweredWithTheServersResult() throws Exception {
        ScreenFlow.signIn();
        String shown = askBySms("912000111", "Please top me up");
        assertEquals(List.of("RESTv2/sospaysms.json 912000111 Please top me up"), sosRequests());
        assertTrue(shown, shown.contains("texts.services.sospaysms.requestok"));

        backend.area(ScreensArea.class).balanceCents = 900;
        shown = askBySms("912000111", "Again");
        assertEquals(2, sosRequests().size());
        assertTrue(shown, shown.contains("texts.services.sospaysms.requestfailed"));
    }
}
