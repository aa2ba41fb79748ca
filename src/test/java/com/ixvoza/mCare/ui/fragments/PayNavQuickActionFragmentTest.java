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
import com.ixvoza.mCare.ui.ScreenFlow;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing home's unpaid bill opens the pay sheet with its amount; a card the payment service takes pays it, and the payment is listed as paid by card. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PayNavQuickActionFragmentTest {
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
    public void aPaidCardPaysTheBill() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_Home", BillingHomeFragment.class);
        RecyclerView status = (RecyclerView) ScreenFlow.scrollToShown(PaymentsApp.find(activity, BillingHomeFragment.class)
                .requireView(), R.id.fragment_bills_home_status_rv);
        ScreenFlow.tap(status.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, PayNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        View sheet = PaymentsApp.find(activity, PayNavQuickActionFragment.class).requireView();
        assertTrue(PaymentsApp.texts(sheet), PaymentsApp.texts(sheet).contains("26"));
        assertEquals(null, ScreenFlow.shownView(sheet, v -> v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && ((android.widget.TextView) v).length() == 0));

        RecyclerView methods = (RecyclerView) ScreenFlow.scrollToShown(sheet, R.id.pay_methods_rv);
        // only the methods that a bill payment takes: no PayPal, which the pay screen starts no journey for
        assertFalse(Session.getInstance().getPaymentMethods().getPayments().stream().anyMatch(m -> m.getType() == PaymentMethodType.PAYPAL));
        int position = 0;
        while (Session.getInstance().getPaymentMethods().getPayments().get(position).getType() != PaymentMethodType.CREDIT_CARD) {
            position++;
        }
        ScreenFlow.tap(methods.findViewHolderForAdapterPosition(position).itemView);
        // the shopper's card data, which only the test hands to the payment service's stand-in
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\"}}"), null);
        ScreenFlow.tap(ScreenFlow.scrollToShown(sheet, R.id.pay_continue_btn));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 15));
        AppStart.runFor(1);
        String result = PaymentsApp.texts(PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView());
        assertTrue(result, result.contains("Bill paid"));
        assertEquals(0, backend.area(BillsArea.class).unpaidTotal());

        // the billing home's newest movement is the payment, by card
        String shown = newestMovement(activity);
        assertTrue(shown, shown.contains("Credit card") && shown.contains("26.00 €"));
    }

    /** Opens the billing home's newest movement; returns the texts its detail shows. */
    private static String newestMovement(FragmentActivity activity) {
        FragmentActivity again = PaymentsApp.follow(activity, "mcare://page/Bill_Home");
        RecyclerView movements = (RecyclerView) ScreenFlow.scrollToShown(PaymentsApp.find(again, BillingHomeFragment.class)
                .requireView(), R.id.fragment_bills_home_movements_rv);
        ScreenFlow.tap(movements.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(AppStart.runUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 10));
        FragmentActivity detail = (FragmentActivity) AppStart.follow(shadowOf(again).getNextStartedActivity());
        return PaymentsApp.texts(PaymentsApp.find(detail, BillingDetailFragment.class).requireView());
    }

    @Test
    public void mbPhoneOfTheOwnNumberRefusesAWrongPinAndPaysByItsPin() throws Exception {
        // the account's own number given MB Phone in its bank's app, which only the test does
        backend.area(PaymentsArea.class).setMbPhonePin("912345678", "1234");
        FragmentActivity activity = PaymentsApp.open("mcare://page/Payments_Home?PAYMENT_TYPE=1&amount=2600");
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, PayNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        View sheet = PaymentsApp.find(activity, PayNavQuickActionFragment.class).requireView();
        RecyclerView methods = (RecyclerView) ScreenFlow.scrollToShown(sheet, R.id.pay_methods_rv);
        ScreenFlow.tap(methods.findViewHolderForAdapterPosition(3).itemView);
        ScreenFlow.tap(ScreenFlow.scrollToShown(sheet, R.id.pay_continue_btn));
        String refused = PaymentsApp.texts(pin(activity, "4321"));
        assertTrue(refused, refused.contains("Wrong PIN"));
        // its result goes back to the PIN
        ScreenFlow.tapShown(PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView(), "Try again");
        String paid = PaymentsApp.texts(pin(activity, "1234"));
        assertTrue(paid, paid.contains("Bill paid"));
        // the payment's detail names its method
        String shown = newestMovement(activity);
        assertTrue(shown, shown.contains("MB Phone"));
    }

    /** Types the PIN into the MB Phone step once it shows and continues; returns the result step. */
    private static View pin(FragmentActivity activity, String pin) {
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) == null
                && PaymentsApp.findExactly(activity, MBPhonePINNavQuickActionFragment.class) != null
                && PaymentsApp.findExactly(activity, MBPhonePINNavQuickActionFragment.class).getView() != null, 10));
        AppStart.runFor(1);
        View step = PaymentsApp.findExactly(activity, MBPhonePINNavQuickActionFragment.class).requireView();
        ((EditText) step.findViewById(R.id.mbphone_pin_view)).setText(pin);
        ScreenFlow.tap(ScreenFlow.scrollToShown(step.getRootView(), R.id.mbphone_pin_continue_btn));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        return PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView();
    }

    @Test
    public void theLinksPaymentTypeAndAmountOpenThePaySheetInsteadOfTheTopup() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Payments_Home?PAYMENT_TYPE=1&amount=1234");
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, PayNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        String texts = PaymentsApp.texts(PaymentsApp.find(activity, PayNavQuickActionFragment.class).requireView());
        assertTrue(texts, texts.contains("12,34") || texts.contains("12.34"));
        assertEquals(null, PaymentsApp.find(activity, TopupNavQuickActionFragment.class));
    }
}
