package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The billing home from its deep link: the account's status, its last movements and the e-bill entry. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHomeFragmentTest {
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
    public void showsTheUnpaidBillTheMovementsAndTheEbillEntry() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_Home");
        View home = PaymentsApp.find(activity, BillingHomeFragment.class).requireView();
        String texts = PaymentsApp.texts(home);
        // the one unpaid bill (26.00) is the status; the paid one (27.00) and its payment are among the movements
        assertTrue(texts, texts.contains("texts.mva10.billing.status.payment\n26.00 €"));
        assertTrue(texts, texts.contains("texts.mva10.billing.movements.item.status.notpaid"));
        assertTrue(texts, texts.contains("texts.mva10.billing.movement.payment"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_bills_home_ebill_card).getVisibility());
    }
}
