// Stand-in for the Braintree SDK (a payment service, not rebuilt): the one-time token of a payment
// method. Nothing here creates one: the payment stand-in answers unpaid.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
