/*
 * Stand-in for Adyen Checkout's CheckoutException (the Adyen SDK is a payment service that can't be had here).
 */
package com.adyen.checkout.core.exception;

public class CheckoutException extends RuntimeException {
    public CheckoutException(String message) {
        super(message);
    }
}
