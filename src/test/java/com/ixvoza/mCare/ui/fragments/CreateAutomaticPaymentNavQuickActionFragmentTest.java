package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.EditAutomaticPaymentSheet;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.utils.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The automatic bill payment by card from the direct debit deep link: a stored card is chosen, its result and then its
 * details show it; its maximum amount is edited, and it is deactivated.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class CreateAutomaticPaymentNavQuickActionFragmentTest {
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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aStoredCardPaysTheBillsAutomaticallyUpToTheEditedAmountUntilDeactivated() throws Exception {
        BillsArea bills = backend.area(BillsArea.class);
        FragmentActivity activity = PaymentsApp.createAutomaticPayment(R.id.automatic_payment_create_bank_card);
        View sheet = PaymentsApp.find(activity, CreateAutomaticPaymentNavQuickActionFragment.class).requireView();
        RecyclerView cards = sheet.findViewById(R.id.create_automatic_payment_cards_rv);
        // the account's two stored cards and the "add card" entry
        assertTrue(AppStart.runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3, 10));
        assertEquals(null, ScreenFlow.shownView(sheet, v -> v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && ((android.widget.TextView) v).length() == 0));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(sheet, R.id.automatic_card_number)));
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        ScreenFlow.tap(cards.findViewHolderForAdapterPosition(0).itemView);
        ScreenFlow.tap(sheet.findViewById(R.id.create_automatic_payment_continue_btn));
        String result = ScreenFlow.resultOverlay(activity);
        assertTrue(result, result.contains("**** 4242") && result.contains("12/30"));
        assertEquals("C1", bills.automaticCard());

        // the bills home's automatic payments row names the card now, and opens its details, which show the card; its
        // data: at most 80 euros
        FragmentActivity billsHome = PaymentsApp.follow(activity, "mcare://page/Bill_Home");
        ScreenFlow.tap(ScreenFlow.scrollToShown(PaymentsApp.find(billsHome, BillingHomeFragment.class).requireView(), "By the card **** 4242"));
        AutomaticPaymentDetailsFragment shown = ScreenFlow.await(billsHome, AutomaticPaymentDetailsFragment.class);
        View details = shown.requireView();
        activity = shown.requireActivity();
        assertTrue(PaymentsApp.texts(details), PaymentsApp.texts(details).contains("**** 4242"));
        ScreenFlow.tap(details.findViewById(R.id.automatic_payment_details_button));
        AppStart.runFor(1);
        ScreenFlow.tap(PaymentsApp.find(activity, EditAutomaticPaymentSheet.class).requireView().findViewById(R.id.edit_data));
        AppStart.runFor(2);
        View edit = PaymentsApp.find(activity, EditAutomaticPaymentDataNavQuickActionFragment.class).requireView();
        ((EditText) edit.findViewById(R.id.edit_automatic_payment_maxamount_edittext)).setText("80");
        ScreenFlow.tap(edit.findViewById(R.id.edit_automatic_payment_continue_btn));
        result = ScreenFlow.resultOverlay(activity);
        assertTrue(result, result.contains(StringUtils.formatAmount(8000, true)));
        assertEquals(Integer.valueOf(8000), bills.automaticMaxAmount());
        shown = details(activity);
        details = shown.requireView();
        activity = shown.requireActivity();
        assertTrue(PaymentsApp.texts(details), PaymentsApp.texts(details).contains(StringUtils.formatAmount(8000, true)));

        // deactivated once confirmed
        ScreenFlow.tap(details.findViewById(R.id.automatic_payment_details_cancel_button));
        AppStart.runFor(1);
        ConfirmationDialogFragment confirm = PaymentsApp.find(activity, ConfirmationDialogFragment.class);
        ScreenFlow.tap(DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(confirm.requireView()).positiveButton);
        result = ScreenFlow.resultOverlay(activity);
        assertTrue(result, result.contains("Your bills are no longer paid by the card **** 4242"));
        assertNull(bills.automaticCard());
    }

    /** Follows the direct debit deep link again: the automatic payment's details, as the settings now give them. */
    private static AutomaticPaymentDetailsFragment details(FragmentActivity activity) {
        AutomaticPaymentDetailsFragment details = PaymentsApp.find(PaymentsApp.follow(activity, "mcare://page/DirectDebit_Home"),
                AutomaticPaymentDetailsFragment.class);
        assertNotNull(details);
        return details;
    }
}
