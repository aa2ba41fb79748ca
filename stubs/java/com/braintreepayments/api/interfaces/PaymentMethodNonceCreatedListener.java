// Stand-in for the Braintree SDK (a payment service, not rebuilt): the listener that receives the
// payment method nonce of a completed flow.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
