// Stand-in for the Braintree SDK (a payment service, not rebuilt): the session of one payment flow,
// bound to the activity whose Braintree listeners it tells the outcome.
package com.braintreepayments.api;

import android.app.Activity;

public class BraintreeFragment {
    private final Activity activity;
    private final String authorization;

    private BraintreeFragment(Activity activity, String authorization) {
        this.activity = activity;
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) {
        if (authorization == null || authorization.isEmpty()) {
            throw new IllegalArgumentException("A client token is required");
        }
        return new BraintreeFragment(activity, authorization);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAuthorization() {
        return authorization;
    }
}
