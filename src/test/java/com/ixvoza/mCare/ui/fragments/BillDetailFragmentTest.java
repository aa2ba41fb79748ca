package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A movement of the billing home opens its detail: a bill with its totals and parcels, a payment with its method. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillDetailFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Clicks the billing home's movement at this position (newest first) and follows the screen it opens. */
    private static String openMovement(int position, Class<? extends androidx.fragment.app.Fragment> detail) throws Exception {
        FragmentActivity home = PaymentsApp.open("mcare://page/Bill_Home");
        RecyclerView movements = PaymentsApp.find(home, BillingHomeFragment.class).requireView()
                .findViewById(R.id.fragment_bills_home_movements_rv);
        movements.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        movements.layout(0, 0, 1080, movements.getMeasuredHeight());
        movements.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10));
        Activity screen = AppStart.follow(shadowOf(home).getNextStartedActivity());
        View view = PaymentsApp.find((FragmentActivity) screen, detail).requireView().getRootView();
        for (int id : new int[]{R.id.bill_detail_totals_rv, R.id.bill_detail_partials_rv}) {
            View list = view.findViewById(id);
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                list.layout(0, 0, 1080, list.getMeasuredHeight());
            }
        }
        return PaymentsApp.texts(view);
    }

    @Test
    public void theLastBillShowsItsTotalsAndParcels() throws Exception {
        // the last bill, 26.00: 21.14 and 4.86 of VAT; the plan's 20.33 and 0.81 of extras
        String texts = openMovement(0, BillDetailFragment.class);
        assertTrue(texts, texts.contains("B1\n"));
        assertTrue(texts, texts.contains("Subtotal\n21.14 €\nVAT\n4.86 €"));
        assertTrue(texts, texts.contains("Total\n26.00 €"));
        assertTrue(texts, texts.contains("Monthly plan"));
        assertTrue(texts, texts.contains("20.33 €"));
        assertTrue(texts, texts.contains("0.81 €"));
    }

    @Test
    public void aPaymentShowsItsMethod() throws Exception {
        String texts = openMovement(1, BillingDetailFragment.class);
        assertTrue(texts, texts.contains("MB reference"));
        assertTrue(texts, texts.contains("27.00 €"));
    }
}
