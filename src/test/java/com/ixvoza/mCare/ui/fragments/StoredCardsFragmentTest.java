package com.ixvoza.mCare.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stored cards from their deep link: the account's cards are listed, and removing them all empties the account. */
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
    public void listsTheCardsAndRemovesThemAll() throws Exception {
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
    }
}
