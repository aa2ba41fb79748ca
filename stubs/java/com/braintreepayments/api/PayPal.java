// Stand-in for the Braintree SDK's PayPal flow (a payment service, not rebuilt). No PayPal page is
// shown: the flow ends cancelled (BraintreeCancelListener.onCancel) unless a test's own call hands it
// the nonce that an approved payment would give (setApprovedNonce); then the activity's
// PaymentMethodNonceCreatedListener receives it. The outcome arrives on the main thread, after the call.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

public final class PayPal {
    public static final int PAYPAL_REQUEST_CODE = 13591;

    private static String approvedNonce;

    private PayPal() {
    }

    /** For tests only: the nonce of the next flow, which then counts as approved (null: cancelled). */
    public static void setApprovedNonce(String nonce) {
        approvedNonce = nonce;
    }

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        String nonce = approvedNonce;
        approvedNonce = null;
        Activity activity = fragment.getActivity();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nonce != null && activity instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) activity).onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce));
            } else if (activity instanceof BraintreeCancelListener) {
                ((BraintreeCancelListener) activity).onCancel(PAYPAL_REQUEST_CODE);
            }
        });
    }
}
