/*
 * Stand-in for Adyen Checkout's Amount (the Adyen SDK is a payment service that can't be had here).
 */
package com.adyen.checkout.components.model.payments;

public class Amount {
    private String currency;
    private int value;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
