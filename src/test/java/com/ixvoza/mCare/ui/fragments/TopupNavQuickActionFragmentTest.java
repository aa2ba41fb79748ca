package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.dropin.DropIn;
import com.braintreepayments.api.PayPal;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.PaymentMethodType;
import com.ixvoza.mCare.nearby.NearbyFacadeTest;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The top-up sheet from its deep link: number, amount, then each method; the payment service's answer decides the result step. */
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

    /** The payment's requests (the PayPal flow's among them) end inside the test that started them. */
    @After
    public void awaitRequests() throws InterruptedException {
        PaymentsApp.awaitRequests();
    }

    /** Types the number, taps the amount the pager offers first (its middle one, 15.00) and the method, and continues. */
    private static FragmentActivity choose(PaymentMethodType method) throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Topup_Home", TopupNavQuickActionFragment.class);
        View window = PaymentsApp.find(activity, TopupNavQuickActionFragment.class).requireView().getRootView();
        ((EditText) ScreenFlow.scrollToShown(window, R.id.topup_number_edittext)).setText("912345678");
        assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.shownView(window, "15€") != null, 30));
        ScreenFlow.tap(ScreenFlow.shownView(window, "15€"));
        RecyclerView methods = (RecyclerView) ScreenFlow.scrollToShown(window, R.id.topup_methods_rv);
        int position = 0;
        while (Session.getInstance().getPaymentMethods().getTopups().get(position).getType() != method) {
            position++;
        }
        ScreenFlow.tap(methods.findViewHolderForAdapterPosition(position).itemView);
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, R.id.topup_continue_btn));
        return activity;
    }

    /** The next step of the sheet, once it shows. */
    private static View step(FragmentActivity activity, Class<? extends Fragment> type) {
        assertTrue(type.getSimpleName(), AppStart.runUntil(() -> PaymentsApp.findExactly(activity, type) != null
                && PaymentsApp.findExactly(activity, type).getView() != null, 30));
        AppStart.runFor(1);
        return PaymentsApp.findExactly(activity, type).requireView();
    }

    /** Taps the step's control where it shows in the window. */
    private static void tap(View step, int id) {
        ScreenFlow.tap(ScreenFlow.scrollToShown(step.getRootView(), id));
    }

    /** The texts of the result step. */
    private static String result(FragmentActivity activity) {
        return PaymentsApp.texts(step(activity, OperationResultNavQuickActionFragment.class));
    }

    /** A garbage collection while the payment's first request runs: the app must still hear its answer. */
    private static String pay(PaymentMethodType method) throws Exception {
        FragmentActivity activity = choose(method);
        System.gc();
        return result(activity);
    }

    @Test
    public void unpaidCardShowsTheFailureResult() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        String result = pay(PaymentMethodType.CREDIT_CARD);
        assertTrue(result, result.contains("Top-up not made"));
        assertEquals(before, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void paidCardRaisesTheBalanceAfterTheBanksStep() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        // the shopper's card data and answer to the bank's own step, which only the test hands to the payment service's stand-in
        backend.area(PaymentsArea.class).bankStep = true;
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\"}}"),
                new JSONObject("{\"details\":{\"redirectResult\":\"X1\"}}"));
        String result = pay(PaymentMethodType.CREDIT_CARD);
        backend.area(PaymentsArea.class).bankStep = false;
        assertTrue(result, result.contains("Top-up done"));
        assertEquals(before + 1500, backend.area(PaymentsArea.class).balance());
        assertTrue(backend.area(PaymentsArea.class).requests().contains("creditcard/payment/details"));
    }

    @Test
    @Config(shadows = NearbyFacadeTest.PlayServicesPresent.class)
    public void googlePayIsOfferedWithPlayServicesAndRaisesTheBalance() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"paywithgoogle\"}}"), null);
        String result = pay(PaymentMethodType.GOOGLE_PAY_FIX);
        assertTrue(result, result.contains("Top-up done"));
        assertEquals(before + 1500, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void approvedPayPalRaisesTheBalance() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        // the buyer's approval, which only the test gives to the PayPal stand-in
        PayPal.setApprovedNonce("paypal-nonce-1");
        String result = pay(PaymentMethodType.PAYPAL);
        assertTrue(result, result.contains("Top-up done"));
        assertEquals(before + 1500, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void mbWayStaysPendingUntilTheCustomerConfirms() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        FragmentActivity activity = choose(PaymentMethodType.MB_WAY);
        View mbWay = step(activity, MBWayNavQuickActionFragment.class);
        ((EditText) mbWay.findViewById(R.id.mbway_number_edittext)).setText("961234567");
        tap(mbWay, R.id.mbway_continue_btn);
        assertTrue(AppStart.runUntil(() -> backend.area(PaymentsArea.class).requests().contains("mbway/create"), 10));
        String result = result(activity);
        assertTrue(result, result.contains("Confirm in MB WAY"));
        assertEquals(before, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void mbReferenceIsShownAndSentBySms() throws Exception {
        FragmentActivity activity = choose(PaymentMethodType.MB_REF);
        View reference = step(activity, MBReferenceNavQuickActionFragment.class);
        assertTrue(PaymentsApp.texts(reference), PaymentsApp.texts(reference).contains("21098"));
        ((EditText) reference.findViewById(R.id.mbref_sms_number_edittext)).setText("931234567");
        tap(reference, R.id.mbref_send_sms_btn);
        String result = result(activity);
        assertTrue(result, result.contains("Reference sent"));
        List<String> sms = backend.area(PaymentsArea.class).sms();
        assertTrue(sms.toString(), sms.get(sms.size() - 1).startsWith("931234567: 21098 "));
    }

    /** MB Phone: the account's number has none, so a sponsor's number is given; returns the one-time password step. */
    private static View sponsorsOtp(FragmentActivity activity) {
        View sponsor = step(activity, MBPhoneSponsorNumberNavQuickActionFragment.class);
        ((EditText) sponsor.findViewById(R.id.mbphone_sponsor_number_edittext)).setText("921234567");
        tap(sponsor, R.id.mbphone_sponsor_number_continue_btn);
        return step(activity, MBPhoneSponsorOTPNavQuickActionFragment.class);
    }

    @Test
    public void mbPhoneThroughASponsorsOtpAndPinRaisesTheBalance() throws Exception {
        int before = backend.area(PaymentsArea.class).balance();
        // the sponsor's number given MB Phone in its bank's app, which only the test does
        backend.area(PaymentsArea.class).setMbPhonePin("921234567", "4321");
        FragmentActivity activity = choose(PaymentMethodType.MB_PHONE);
        View otp = sponsorsOtp(activity);
        // the one-time password the service sent to the sponsor's phone
        List<String> sms = backend.area(PaymentsArea.class).sms();
        ((EditText) otp.findViewById(R.id.mbphone_pin_view)).setText(sms.get(sms.size() - 1).substring("921234567: ".length()));
        tap(otp, R.id.mbphone_pin_continue_btn);
        View pin = step(activity, MBPhonePINNavQuickActionFragment.class);
        ((EditText) pin.findViewById(R.id.mbphone_pin_view)).setText("4321");
        tap(pin, R.id.mbphone_pin_continue_btn);
        String result = result(activity);
        assertTrue(result, result.contains("Top-up done"));
        assertEquals(before + 1500, backend.area(PaymentsArea.class).balance());
    }

    @Test
    public void aWrongOneTimePasswordShowsTheServicesErrorAndAsksNoPin() throws Exception {
        FragmentActivity activity = choose(PaymentMethodType.MB_PHONE);
        View otp = sponsorsOtp(activity);
        List<String> sms = backend.area(PaymentsArea.class).sms();
        String sent = sms.get(sms.size() - 1).substring("921234567: ".length());
        ((EditText) otp.findViewById(R.id.mbphone_pin_view)).setText(sent.equals("0000") ? "1111" : "0000");
        tap(otp, R.id.mbphone_pin_continue_btn);
        String result = result(activity);
        assertTrue(result, result.contains("Wrong code"));
        assertEquals(null, PaymentsApp.findExactly(activity, MBPhonePINNavQuickActionFragment.class));
    }

    @Test
    public void aNumberOfAnotherOperatorIsRefusedBeforeAnyAmountIsOffered() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Topup_Home", TopupNavQuickActionFragment.class);
        View sheet = PaymentsApp.find(activity, TopupNavQuickActionFragment.class).requireView();
        assertEquals(null, ScreenFlow.shownView(sheet, v -> v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && ((android.widget.TextView) v).length() == 0));
        ((EditText) sheet.findViewById(R.id.topup_number_edittext)).setText("931234567");
        TextInputLayout number = sheet.findViewById(R.id.topup_number_inputlayout);
        assertTrue(AppStart.runUntil(() -> "Only numbers of our network can be topped up.".equals(String.valueOf(number.getError())), 15));
        assertEquals(null, ((TopupAmountsViewPager) sheet.findViewById(R.id.topup_amounts_viewpager)).getAdapter());
    }
}
