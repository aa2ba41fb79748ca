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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The payment agreement from its deep link: what is still due and what is paid of the account's bills. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PaymentAgreementFragmentTest {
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
    public void showsTheDueAndThePaidValues() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Payment_Agreement", PaymentAgreementFragment.class);
        String texts = PaymentsApp.texts(PaymentsApp.find(activity, PaymentAgreementFragment.class).requireView());
        assertTrue(texts, texts.contains("26.00€\n84.00 €"));
        // the values read on the page, which shows no blank line (the page title aside, which its code clears)
        View summary = PaymentsApp.find(activity, PaymentAgreementFragment.class).requireView();
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(summary, R.id.payment_agreement_summary_due_value)));
        assertEquals(null, ScreenFlow.shownView(summary, v -> v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && ((android.widget.TextView) v).length() == 0
                && v.getId() != R.id.fragment_menu_top_title));

        // once the unpaid bill's date has passed, its card asks for what is past due, and pays it
        backend.area(BillsArea.class).lapse("B1");
        activity = PaymentsApp.follow(activity, "mcare://page/Payment_Agreement");
        View agreement = PaymentsApp.find(activity, PaymentAgreementFragment.class).requireView();
        assertTrue(PaymentsApp.texts(agreement).contains("Past due"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(agreement, "Pay what is past due"));
        FragmentActivity menu = activity;
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(menu, PayNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        texts = PaymentsApp.texts(PaymentsApp.find(menu, PayNavQuickActionFragment.class).requireView());
        assertTrue(texts, texts.contains("26.00"));

        // once it is paid the agreement is closed: its due tab is empty
        backend.area(BillsArea.class).pay("B1");
        agreement = PaymentsApp.find(PaymentsApp.follow(menu, "mcare://page/Payment_Agreement"), PaymentAgreementFragment.class).requireView();
        assertTrue(PaymentsApp.texts(agreement), PaymentsApp.texts(agreement).contains("No parts left to pay"));
    }
}
