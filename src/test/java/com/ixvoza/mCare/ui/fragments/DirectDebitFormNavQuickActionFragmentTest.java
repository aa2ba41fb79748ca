package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.utils.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.stream.Stream;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The direct debit from its deep link: the form checks the IBAN before the bank is asked, the confirmation activates it, its result and details show it, and it is cancelled. */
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
        ((EditText) form.findViewById(R.id.direct_debit_amount_edittext)).setText("120");
        ScreenFlow.tap(form.findViewById(R.id.direct_debit_continue_btn));
        AppStart.runFor(2);
        return form;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWrongIbanShowsTheFormsErrorARightOneIsConfirmedShownAndCancelled() throws Exception {
        BillsArea bills = backend.area(BillsArea.class);
        FragmentActivity activity = PaymentsApp.createAutomaticPayment(R.id.automatic_payment_create_direct_debit);
        // the form's IBAN types under their title
        assertNotNull(ScreenFlow.shownView(PaymentsApp.find(activity, DirectDebitFormNavQuickActionFragment.class).requireView(), "Type of IBAN"));

        View form = submit(activity, "PT50000201231234567890155");
        assertEquals("This IBAN is not valid.",
                String.valueOf(((TextInputLayout) form.findViewById(R.id.direct_debit_iban_layout)).getError()));
        assertFalse(bills.requests().contains("billing/settings/directdebit/national/validate"));

        // a right one, up to 120 euros: the bank's details come from the IBAN's check
        submit(activity, "PT50000201231234567890154");
        assertTrue(bills.requests().contains("billing/settings/directdebit/national/validate"));
        View confirmation = PaymentsApp.find(activity, DirectDebitConfirmationNavQuickActionFragment.class).requireView();
        // the confirmation shows each of the direct debit's details with its caption
        assertTrue(PaymentsApp.texts(confirmation), Stream.of("IBAN", "BIC", "Bank", "Maximum amount", "Valid until")
                .allMatch(caption -> ScreenFlow.shownView(confirmation, caption) != null));
        ScreenFlow.tap(confirmation.findViewById(R.id.direct_debit_confirmation_continue_button));
        String result = ScreenFlow.resultOverlay(activity);
        String max = StringUtils.formatAmount(12000, true);
        assertTrue(result, result.contains("PT50000201231234567890154") && result.contains(max));
        assertEquals("PT50000201231234567890154", bills.directDebitIban());
        assertEquals(Arrays.asList("BANKPTPL", "Banco 0002", null, 12000), bills.directDebitDetails());

        // the active direct debit's details
        FragmentActivity details = PaymentsApp.follow(activity, "mcare://page/DirectDebit_Home");
        View detailsView = PaymentsApp.find(details, DirectDebitDetailsFragment.class).requireView();
        String shown = PaymentsApp.texts(detailsView);
        assertTrue(ScreenFlow.readable(detailsView.findViewById(R.id.direct_debit_details_iban_value)));
        assertTrue(shown, shown.contains("PT50000201231234567890154") && shown.contains("BANKPTPL") && shown.contains("Banco 0002")
                && shown.contains(max));

        // its cancel button, confirmed in the sheet
        ScreenFlow.tap(detailsView.findViewById(R.id.direct_debit_details_cancel_button));
        AppStart.runFor(1);
        ConfirmationDialogFragment sheet = PaymentsApp.find(details, ConfirmationDialogFragment.class);
        ScreenFlow.tap(DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(sheet.requireView()).positiveButton);
        result = ScreenFlow.resultOverlay(details);
        assertTrue(result, result.contains("Your bills are no longer paid from PT50000201231234567890154"));
        assertNull(bills.directDebitIban());
    }
}
