package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The direct debit form from the direct debit deep link: the IBAN is checked before the bank is asked. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class DirectDebitFormNavQuickActionFragmentTest {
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

    private static View submit(FragmentActivity activity, String iban) {
        View form = PaymentsApp.find(activity, DirectDebitFormNavQuickActionFragment.class).requireView();
        ((EditText) form.findViewById(R.id.direct_debit_iban_edittext)).setText(iban);
        form.findViewById(R.id.direct_debit_continue_btn).performClick();
        AppStart.runFor(2);
        return form;
    }

    @Test
    public void aWrongIbanShowsTheFormsErrorAndARightOneReachesTheBank() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/DirectDebit_Home");
        PaymentsApp.find(activity, DirectDebitDetailsFragment.class).requireView()
                .findViewById(R.id.direct_debit_details_button).performClick();
        AppStart.runFor(2);

        View form = submit(activity, "PT50000201231234567890155");
        assertEquals("texts.mva10.billing.settings.directdebit.input.iban.invalid",
                String.valueOf(((TextInputLayout) form.findViewById(R.id.direct_debit_iban_layout)).getError()));
        assertFalse(backend.area(BillsArea.class).requests().contains("billing/settings/directdebit/national/validate"));

        submit(activity, "PT50000201231234567890154");
        assertTrue(backend.area(BillsArea.class).requests().contains("billing/settings/directdebit/national/validate"));
        assertNotNull(PaymentsApp.find(activity, DirectDebitConfirmationNavQuickActionFragment.class));
    }
}
