// Stand-in for the Braintree SDK (a payment service, not rebuilt): the listener the PayPal flow
// reports an error to.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {
    void onError(Exception error);
}
