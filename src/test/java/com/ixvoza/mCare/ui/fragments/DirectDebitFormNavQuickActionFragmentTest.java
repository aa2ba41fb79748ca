package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The direct debit from its deep link: the form checks the IBAN before the bank is asked, the confirmation activates it, its details show it. */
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
    public void aWrongIbanShowsTheFormsErrorARightOneIsConfirmedShownAndCancelled() throws Exception {
        FragmentActivity activity = PaymentsApp.createAutomaticPayment(R.id.automatic_payment_create_direct_debit);

        View form = submit(activity, "PT50000201231234567890155");
        assertEquals("texts.mva10.billing.settings.directdebit.input.iban.invalid",
                String.valueOf(((TextInputLayout) form.findViewById(R.id.direct_debit_iban_layout)).getError()));
        assertFalse(backend.area(BillsArea.class).requests().contains("billing/settings/directdebit/national/validate"));

        submit(activity, "PT50000201231234567890154");
        assertTrue(backend.area(BillsArea.class).requests().contains("billing/settings/directdebit/national/validate"));
        PaymentsApp.find(activity, DirectDebitConfirmationNavQuickActionFragment.class).requireView()
                .findViewById(R.id.direct_debit_confirmation_continue_button).performClick();
        assertTrue(AppStart.runUntil(() -> backend.area(BillsArea.class).directDebitIban() != null, 10));
        assertEquals("PT50000201231234567890154", backend.area(BillsArea.class).directDebitIban());

        // the active direct debit's details
        FragmentActivity details = PaymentsApp.follow(activity, "mcare://page/DirectDebit_Home");
        View detailsView = PaymentsApp.find(details, DirectDebitDetailsFragment.class).requireView();
        assertTrue(PaymentsApp.texts(detailsView), PaymentsApp.texts(detailsView).contains("PT50000201231234567890154"));

        // its cancel button, confirmed in the sheet
        detailsView.findViewById(R.id.direct_debit_details_cancel_button).performClick();
        AppStart.runFor(1);
        ConfirmationDialogFragment sheet = PaymentsApp.find(details, ConfirmationDialogFragment.class);
        DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(sheet.requireView()).positiveButton.performClick();
        assertTrue(AppStart.runUntil(() -> backend.area(BillsArea.class).directDebitIban() == null, 10));
    }
}
