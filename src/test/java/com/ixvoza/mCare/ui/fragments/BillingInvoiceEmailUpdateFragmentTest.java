package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invoice settings from the e-bill deep link: the e-mail is shown, and a new one must be confirmed before it is sent. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingInvoiceEmailUpdateFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aMismatchedConfirmationStopsTheUpdateAndAMatchingOneSendsIt() throws Exception {
        // e-bills as PDF (a paper invoice offers no e-mail change)
        backend.area(BillsArea.class).deliverBills("pdf");
        FragmentActivity activity = PaymentsApp.open("mcare://page/Ebill_Home", BillingSettingsInvoiceFragment.class);
        View settings = PaymentsApp.find(activity, BillingSettingsInvoiceFragment.class).requireView();
        assertTrue(PaymentsApp.texts(settings).contains("ana@example.com"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(settings, R.id.invoice_settings_email)));
        assertEquals(null, ScreenFlow.shownView(settings, v -> v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && ((android.widget.TextView) v).length() == 0
                && v.getId() != R.id.fragment_menu_top_title));
        ScreenFlow.tap(ScreenFlow.scrollToShown(settings, R.id.invoice_settings_change_email_btn));
        AppStart.runFor(2);

        View form = PaymentsApp.find(activity, BillingInvoiceEmailUpdateFragment.class).requireView();
        ((EditText) form.findViewById(R.id.update_email_textinputedittext)).setText("ana.silva@example.com");
        ((EditText) form.findViewById(R.id.update_email_confirmation_textinputedittext)).setText("ana.silva@example.org");
        ScreenFlow.tap(form.findViewById(R.id.update_email_confirm_btn));
        assertEquals("The two e-mail addresses don't match.",
                String.valueOf(((TextInputLayout) form.findViewById(R.id.update_email_confirmation_textinputlayout)).getError()));

        ((EditText) form.findViewById(R.id.update_email_confirmation_textinputedittext)).setText("ana.silva@example.com");
        ScreenFlow.tap(form.findViewById(R.id.update_email_confirm_btn));
        String result = ScreenFlow.resultOverlay(activity);
        assertTrue(result, result.contains("Your e-bills are sent to ana.silva@example.com"));
        assertEquals("ana.silva@example.com", backend.area(BillsArea.class).email());
        // the settings under the result show the new address
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(PaymentsApp.find(activity, BillingSettingsInvoiceFragment.class)
                .requireView()).contains("ana.silva@example.com"), 10));
    }
}
