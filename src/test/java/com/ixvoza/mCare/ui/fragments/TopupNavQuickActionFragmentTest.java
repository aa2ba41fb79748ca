package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.dropin.DropIn;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.PaymentMethodType;
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The top-up sheet from its deep link: number, amount, card; the payment service's answer decides the result step. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class TopupNavQuickActionFragmentTest {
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

    /** Fills the number, takes the amount the pager offers first (its middle one) and the method, and continues. */
    private static String pay(PaymentMethodType method) throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Topup_Home");
        View sheet = PaymentsApp.find(activity, TopupNavQuickActionFragment.class).requireView();
        ((EditText) sheet.findViewById(R.id.topup_number_edittext)).setText("912345678");
        TopupAmountsViewPager amounts = sheet.findViewById(R.id.topup_amounts_viewpager);
        assertTrue(AppStart.runUntil(() -> amounts.getAdapter() != null, 30));
        RecyclerView methods = sheet.findViewById(R.id.topup_methods_rv);
        methods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        methods.layout(0, 0, 1080, methods.getMeasuredHeight());
        int position = 0;
        while (Session.getInstance().getPaymentMethods().getTopups().get(position).getType() != method) {
            position++;
        }
        methods.findViewHolderForAdapterPosition(position).itemView.performClick();
        sheet.findViewById(R.id.topup_continue_btn).performClick();
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 15));
        AppStart.runFor(1);
        return PaymentsApp.texts(PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView());
    }

    @Test
    public void unpaidCardShowsTheFailureResult() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        String result = pay(PaymentMethodType.CREDIT_CARD);
        assertTrue(result, result.contains("texts.mva10.payments.topup.adyensdk.result.error.title"));
        assertEquals(before, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void paidCardRaisesTheBalance() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        // the shopper's card data, which only the test hands to the payment service's stand-in
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\"}}"), null);
        String result = pay(PaymentMethodType.CREDIT_CARD);
        assertTrue(result, result.contains("texts.mva10.payments.topup.result.success"));
        assertEquals(before + 1500, backend.area(PaymentsArea.class).balance());
    }

}
