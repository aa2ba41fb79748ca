package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The billing home from its deep link: the account's status, its last movements, the e-bill entry and the history card. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHomeFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void showsTheUnpaidBillTheMovementsTheEbillEntryWhichChangesTheInvoiceFormatAndTheHistoryCard() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_Home");
        View home = PaymentsApp.find(activity, BillingHomeFragment.class).requireView();
        String texts = PaymentsApp.texts(home);
        // the one unpaid bill (26.00) is the status; the paid one (27.00) and its payment are among the movements
        assertTrue(texts, texts.contains("Amount to pay\n26.00 €"));
        assertTrue(texts, texts.contains("Not paid"));
        assertTrue(texts, texts.contains("\nPayment\n"));
        assertNotNull(ScreenFlow.shownView(home, "26.00 €"));
        // the status row holds only its own views, so the movements follow it in the window
        assertNotNull(ScreenFlow.shownView(home, "Not paid"));

        // the e-bill card at the bottom opens the invoice settings: a summary invoice, the terms ticked, confirmed
        ScreenFlow.tapShown(home.getRootView(), "Activate the e-bill");
        AppStart.runFor(1);
        View form = PaymentsApp.find(activity, BillingSettingsInvoiceUpdateFragment.class).requireView();
        ScreenFlow.tap(ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_format_resumed_switch));
        ScreenFlow.tap(ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_terms_checkbox));
        ScreenFlow.tap(ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_confirm_btn));
        assertTrue(AppStart.runUntil(() -> backend.area(BillsArea.class).requests().contains("billing/settings/invoice"), 10));
        PaymentsApp.awaitRequests();

        View settings = PaymentsApp.find(PaymentsApp.follow(activity, "mcare://page/Ebill_Home"), BillingSettingsInvoiceFragment.class).requireView();
        assertNotNull(PaymentsApp.texts(settings), ScreenFlow.shownView(settings, "Summary bill"));

        // the bills home's history card, shown in the window, opens the bill history
        FragmentActivity bills = PaymentsApp.follow(activity, "mcare://page/Bill_Home");
        ScreenFlow.tap(ScreenFlow.scrollToShown(PaymentsApp.find(bills, BillingHomeFragment.class).requireView(), "Bill history"));
        assertNotNull(ScreenFlow.await(bills, BillingHistoryFragment.class));
    }
}
