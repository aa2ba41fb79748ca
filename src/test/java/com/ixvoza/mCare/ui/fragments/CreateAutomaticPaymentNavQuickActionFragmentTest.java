package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The automatic bill payment by card from the direct debit deep link: a stored card is chosen, then its details show. */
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
    public void aStoredCardPaysTheBillsAutomatically() throws Exception {
        FragmentActivity activity = PaymentsApp.createAutomaticPayment(R.id.automatic_payment_create_bank_card);
        View sheet = PaymentsApp.find(activity, CreateAutomaticPaymentNavQuickActionFragment.class).requireView();
        RecyclerView cards = sheet.findViewById(R.id.create_automatic_payment_cards_rv);
        // the account's two stored cards and the "add card" entry
        assertTrue(AppStart.runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3, 10));
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.findViewById(R.id.create_automatic_payment_continue_btn).performClick();
        assertTrue(AppStart.runUntil(() -> backend.area(BillsArea.class).automaticCard() != null, 10));
        assertEquals("C1", backend.area(BillsArea.class).automaticCard());

        FragmentActivity details = PaymentsApp.follow(activity, "mcare://page/DirectDebit_Home");
        assertNotNull(PaymentsApp.find(details, AutomaticPaymentDetailsFragment.class));
    }
}
