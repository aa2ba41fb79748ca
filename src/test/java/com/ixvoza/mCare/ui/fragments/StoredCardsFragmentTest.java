package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.dropin.DropIn;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stored cards from their deep link: the account's cards are listed, and removing them all empties the account; then one is stored for one-click payments. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class StoredCardsFragmentTest {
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
    public void listsTheCardsRemovesThemAllAndStoresOneForOneClick() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/MemorizeCreditCards");
        StoredCardsFragment cards = PaymentsApp.find(activity, StoredCardsFragment.class);
        RecyclerView list = cards.requireView().findViewById(R.id.page_recycler_view);
        assertTrue(AppStart.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, 10));

        cards.onDeleteAllClick();
        AppStart.runFor(2);
        PaymentsApp.find(activity, CreditCardsRemoveAllConfirmationQuickActionFragment.class).requireView()
                .findViewById(R.id.ccRemoveAllButtonConfirm).performClick();
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 10));
        assertEquals(0, backend.area(PaymentsArea.class).cardCount());

        // with none left, the screen offers to store one for one-click payments; the payment service takes it
        View create = cards.requireView().findViewById(R.id.warning_view_button);
        assertTrue(AppStart.runUntil(() -> create.isShown(), 10));
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\",\"number\":\"5555444433331111\"}}"), null);
        create.performClick();
        assertTrue(backend.area(PaymentsArea.class).requests().toString(),
                AppStart.runUntil(() -> backend.area(PaymentsArea.class).cardCount() == 1, 30));
    }
}
