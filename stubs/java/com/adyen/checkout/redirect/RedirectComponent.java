/*
 * Stand-in for Adyen Checkout's RedirectComponent (the Adyen SDK is a payment service that can't be had here):
 * the URL that a redirect payment returns to, on the app's own scheme.
 */
package com.adyen.checkout.redirect;

import android.content.Context;

public final class RedirectComponent {
    private RedirectComponent() {
    }

    public static String getReturnUrl(Context context) {
        return "adyencheckout://" + context.getPackageName();
    }
}
