package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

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
import stubs.backend.PaymentsArea;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SOS pay: a "pay for me" SMS to another number, confirmed, reaches the backend, which grants it on a low balance only. */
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

    @org.junit.Before
    public void lowBalance() {
        backend.area(PaymentsArea.class).setBalance(350);
    }

    @Test
    public void smsToAnotherNumberIsSentOnConfirmation() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Services_SOSPay");
        // the number field takes digits only: letters keyed into it show nothing (the message field takes them, below)
        EditText number = ((ValidatedEditText) activity.findViewById(R.id.fragment_overlay_sos_pay_msisdn_edit_text)).getEditText();
        ScreenFlow.type(number, "Top9");
        assertEquals("9", number.getText().toString());
        sendSms(activity);
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.received.toString(), AppStart.runUntil(() -> area.received.contains(
                "RESTv2/sospaysms.json 961234567 Top me up please"), 10));
        View window = activity.getWindow().getDecorView();
        assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.texts(window).contains("Your message was sent."), 10));
    }

    @Test
    public void refusedRequestShowsTheError() throws Exception {
        backend.area(PaymentsArea.class).setBalance(900);
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Services_SOSPay");
        sendSms(activity);
        ExclamationMarkWhiteAltFragment error = ScreenFlow.await(activity, ExclamationMarkWhiteAltFragment.class);
        assertEquals("Error", error.requireArguments().getString("isError"));
    }

    /** SOS call me: nine digits of no mobile number show the field's error; another number, confirmed, is recorded. */
    @Test
    public void callMeToAnotherNumberIsRecordedOnConfirmation() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Services_SOSToking");
        View screen = ScreenFlow.fragment(activity, SosTokingOverlayFragment.class).requireView();
        EditText number = ((ValidatedEditText) ScreenFlow.shownView(screen, R.id.fragment_overlay_sos_toking_contact_edit_text)).getEditText();
        ScreenFlow.tap(number);
        number.setText("123456789");
        AppStart.runFor(1);
        assertTrue(ScreenFlow.texts(screen), ScreenFlow.shownView(screen, "Enter a valid mobile number") != null);
        number.setText("961234567");
        ScreenFlow.tapShown(screen, R.id.fragment_overlay_sos_toking_continue_button);
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.received.toString(), AppStart.runUntil(() -> area.received.contains("RESTv2/sostoking.json 961234567"), 10));
        View window = activity.getWindow().getDecorView();
        assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.texts(window).contains("We asked this number to call you."), 10));
    }

    static void sendSms(Activity activity) {
        View screen = ScreenFlow.fragment(activity, SosPayOverlayFragment.class).requireView();
        // typed key by key, as a user's keyboard does
        ScreenFlow.type(((ValidatedEditText) screen.findViewById(R.id.fragment_overlay_sos_pay_msisdn_edit_text)).getEditText(), "961234567");
        // the SMS option, tapped where it shows under Call (it opens the message field)
        ScreenFlow.tapShown(screen, "SMS");
        ScreenFlow.type(((ValidatedEditText) screen.findViewById(R.id.fragment_overlay_sos_pay_message)).getEditText(), "Top me up please");
        ScreenFlow.tapShown(screen, R.id.fragment_overlay_sos_pay_continue_button);
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_dialog_button_negative);
    }
}
