package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.dropin.DropIn;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stored cards from their deep link: the account's cards are listed, one is removed by its row's button and then
 * all of them, each with its result shown; then one is stored for one-click payments and listed as handed in.
 */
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
    public void removesOneCardThenAllAndStoresOneForOneClick() throws Exception {
        PaymentsArea payments = backend.area(PaymentsArea.class);
        FragmentActivity activity = PaymentsApp.open("mcare://page/MemorizeCreditCards");
        StoredCardsFragment cards = PaymentsApp.find(activity, StoredCardsFragment.class);
        RecyclerView list = cards.requireView().findViewById(R.id.page_recycler_view);
        assertTrue(AppStart.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10));
        layOut(list);
        ScreenFlow.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cc_item_remove_icon));
        AppStart.runFor(1);
        ConfirmationDialogFragment confirm = PaymentsApp.find(activity, ConfirmationDialogFragment.class);
        ScreenFlow.tap(DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(confirm.requireView()).positiveButton);
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(activity, OperationResultNavQuickActionFragment.class)
                .contains("The card **** 4242 is removed"), 10));
        assertEquals(1, payments.cardCount());
        // the list shows the other card only
        layOut(list);
        assertTrue(PaymentsApp.texts(list), PaymentsApp.texts(list).contains("**** 1111") && !PaymentsApp.texts(list).contains("4242"));

        // no row offers it: the remove all sheet as the list's listener opens it
        cards.onDeleteAllClick();
        AppStart.runFor(2);
        ScreenFlow.tap(PaymentsApp.find(activity, CreditCardsRemoveAllConfirmationQuickActionFragment.class).requireView()
                .findViewById(R.id.ccRemoveAllButtonConfirm));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(activity, OperationResultNavQuickActionFragment.class)
                .contains("1 stored card was removed"), 10));
        assertEquals(0, payments.cardCount());

        // with none left, the screen offers to store one for one-click payments; the payment service takes it
        View create = cards.requireView().findViewById(R.id.warning_view_button);
        assertTrue(AppStart.runUntil(() -> create.isShown(), 10));
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\",\"number\":\"5555444433334444\","
                + "\"expiryMonth\":\"03\",\"expiryYear\":\"2028\"}}"), null);
        ScreenFlow.tap(create);
        assertTrue(payments.requests().toString(), AppStart.runUntil(() -> payments.cardCount() == 1, 30));
        assertTrue(AppStart.runUntil(() -> list.isShown() && list.getAdapter().getItemCount() == 1, 10));
        layOut(list);
        String shown = PaymentsApp.texts(list);
        assertTrue(shown, shown.contains("**** 4444") && shown.contains("03/28"));
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        AppStart.runFor(1);
    }
}
