// Stand-in for the Braintree SDK (a payment service, not rebuilt): the listener told that the user
// cancelled the flow started with the request code.
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener {
    void onCancel(int requestCode);
}
